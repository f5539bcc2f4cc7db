/*
 * Feeds malformed server replies to every entity parser by reflection: each method of the listed
 * types that takes one String gets four replies, and every String getter of every returned object
 * must read "". Province is then checked by hand, because its nested city and town lists have
 * their own shape.
 */
package com.lorsalin;

import static org.junit.Assert.*;

import com.lorsalin.entity.*;

import java.lang.reflect.Method;
import java.util.*;

import org.junit.Test;

public class EntityParseTest extends AppCase {

	/** Rule: each entity parser reads missing fields as "" and a reply without data as nothing, never crashing. */
	@Test
	public void missingFieldsReadAsEmpty() throws Exception {
		String[] replies = { "{\"code\":\"1\",\"data\":[{}]}", "{\"code\":\"1\",\"data\":{}}", "{\"code\":\"0\"}", "<html>" };
		Class<?>[] types = { AdEntity.class, Carxian.class, Center.class, Lines.class, Notice.class, UserEntity.class,
				Zhuanxian.class };
		int read = 0;
		for (Class<?> c : types) {
			for (Method parse : c.getDeclaredMethods()) {
				// Only methods taking exactly one String are treated as parsers; all others are
				// skipped.
				if (!Arrays.equals(parse.getParameterTypes(), new Class<?>[] { String.class })) {
					continue;
				}
				for (String reply : replies) {
					Object r = parse.invoke(c.getDeclaredConstructor().newInstance(), reply);
					List<?> items = r instanceof List ? (List<?>) r : Arrays.asList(r);
					// A list parser gives one blank item only for the first reply, whose data
					// array holds one {}, and an empty list for the other three; a single-object
					// parser always gives one object.
					assertEquals(c + reply, r instanceof List && reply != replies[0] ? 0 : 1, items.size());
					for (Object o : items) {
						for (Method get : c.getMethods()) {
							if (get.getName().startsWith("get") && get.getParameterCount() == 0 && get.getReturnType() == String.class) {
								assertEquals(get + reply, "", get.invoke(o));
								read++;
							}
						}
					}
				}
			}
		}
		// Makes sure the loop really matched parsers and getters instead of passing with nothing
		// checked.
		assertTrue(read > 100);
		List<Province> ps = new Province().getProvinces("{\"data\":[{\"cities\":[{\"name\":\"广州市\"},{\"districts\":[{}]}]}]}");
		assertEquals("", ps.get(0).getPname());
		assertEquals("广州市", ps.get(0).getPlist().get(0).getCname());
		assertEquals(0, ps.get(0).getPlist().get(0).getClist().size());
		Town t = ps.get(0).getPlist().get(1).getClist().get(0);
		assertEquals("", t.getName() + t.getCode());
		assertEquals(0, new Province().getProvinces("{\"code\":\"0\",\"data\":{}}").size());
	}
}
