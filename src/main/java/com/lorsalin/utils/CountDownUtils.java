/*
 * A CountDownTimer that rewrites the given button's text on every tick and once at the end. It
 * never enables or disables the button itself.
 */
package com.lorsalin.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the SMS code button: while it runs the button shows the seconds left; when it
 * finishes the button shows its resend text. The callers cancel it when the reply comes.
 */
public class CountDownUtils extends CountDownTimer {

	private Button button;

	public CountDownUtils(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division floors the remaining time, so 59999 ms shows 59.
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText("重新获取验证码");
	}
}
