/*
 * Binds a list of Lines records to rows of R.layout.adapter_list and handles the two buttons on
 * each row. getView fills a ZxcarView holder and tags both buttons with the row position. onClick
 * reads that tag, and if an access token was found when the adapter was built, it starts a
 * favourite request or a contact-count request on a new thread. Each request posts its JSON reply
 * back through the Handler passed to the constructor, which shows a toast or, for a call, starts
 * the dialer. Without a token, a click shows a login prompt and opens LoginActivity.
 */
package com.lorsalin.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telmelio.R;
import com.lorsalin.acticity.LoginActivity;
import com.lorsalin.acticity.MyActivity;
import com.lorsalin.api.Global;
import com.lorsalin.entity.Lines;
import com.lorsalin.entity.UserEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路列表适配器
 */
public class LinelistAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows, show the progress dialog and toasts, and start LoginActivity or the
     * dialer; ProgressDialog.show needs it to be an Activity context.
     */
    private Context context = null;
    /**
     * Replaced on each favourite click; a worker thread that finishes dismisses whichever dialog
     * the field holds at that moment, not necessarily the one its own click opened.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Id of the row last clicked; onClick passes it on as an argument, so the worker threads use
     * their own copy rather than this field.
     */
    private String id;
    /**
     * Set on every click. Connectthread copies it at once, so a call reply dials the row whose
     * button was tapped even when another row's button follows.
     */
    private String telphone;
    /**
     * Runs every reply callback; since those callbacks show toasts and start activities, it must
     * be tied to the main looper.
     */
    private Handler mHandler;
    private LayoutInflater inflater;
    /**
     * Shared universal-image-loader instance that fetches each row's logo.
     */
    private ImageLoader imageLoader;
    /**
     * Backing rows, never null after construction; getView and onClick index it by position.
     */
    public ArrayList<Lines> list;
    UserEntity userEntity;
    Object object;
    /**
     * Read once in the constructor and kept for the adapter's lifetime; onClick treats null as
     * logged out.
     */
    private String access_token;
    /**
     * Shows defultimage while loading, for an empty URI and on failure, and caches loaded images
     * in memory and on disk.
     */
    private DisplayImageOptions options;
    public LinelistAdapter(Context context, ArrayList<Lines> list, Handler h) {
        this.context = context;
        this.mHandler = h;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.defultimage)
                .showImageForEmptyUri(R.drawable.defultimage)
                .showImageOnFail(R.drawable.defultimage).cacheInMemory(true)
                .cacheOnDisc(true).build();
        // A null list is swapped for an empty one, so getCount returns 0 instead of throwing.
        if (list != null) {
            this.list = list;// 数据源
        } else {
            this.list = new ArrayList<Lines>();
        }
        // 获取access_token
        object=new MyActivity().readEntity(context,"UserEntity");
        // With no stored UserEntity the token stays null, and every later click goes to the login
        // screen.
        if(object==null){
            access_token=null;
        }else{
            userEntity=(UserEntity) object;
            access_token=userEntity.getAccess_token();
        }
        inflater = LayoutInflater.from(context);
    }

    // 返回数据的个数
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    // 返回位置
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 设置每行要显示的数据
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZxcarView zxcarView = null;
        // Only a fresh row is inflated and has its widgets looked up; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            zxcarView = new ZxcarView();
            convertView = inflater.inflate(R.layout.adapter_list, null);
            zxcarView.isvaldimg=(ImageView) convertView.findViewById(R.id.img1);
            zxcarView.headimg=(ImageView) convertView.findViewById(R.id.carhead);
            zxcarView.cartitle=(TextView) convertView.findViewById(R.id.cartitle);
            zxcarView.znum=(TextView) convertView.findViewById(R.id.zantx);
            zxcarView.title=(TextView) convertView.findViewById(R.id.title);
            zxcarView.address=(TextView) convertView.findViewById(R.id.address);
            zxcarView.juli=(TextView) convertView.findViewById(R.id.juli);
            zxcarView.cpeopler=(TextView) convertView.findViewById(R.id.cpeopler);
            zxcarView.tel=(TextView) convertView.findViewById(R.id.tel);
            zxcarView.phone=(TextView) convertView.findViewById(R.id.phonelm);
            zxcarView.cartype=(TextView) convertView.findViewById(R.id.cartype);
            zxcarView.zan=(Button) convertView.findViewById(R.id.scbtn);
            zxcarView.call=(Button) convertView.findViewById(R.id.telbtn);
            convertView.setTag(zxcarView);
        } else {
            zxcarView = (ZxcarView) convertView.getTag();
        }
        // Both tags are rewritten on every bind, because a recycled row's buttons still carry the
        // old position; onClick reads this tag to find the row.
        zxcarView.zan.setTag(position);
        zxcarView.call.setTag(position);
        // Start and destination are joined with an arrow, e.g. start A and destination B show as A
        // -> B.
        zxcarView.title.setText(list.get(position).getStartfrom()+" -> "+list.get(position).getDestination());
        zxcarView.cartitle.setText(list.get(position).getCompany());
        // getUser_type must be a decimal integer string that indexes Global.regers, e.g. "2" shows
        // regers[2]; an empty or out-of-range value throws here.
        zxcarView.cartype.setText(Global.regers[Integer.valueOf(list.get(position).getUser_type())]);
        zxcarView.address.setText("位置："+list.get(position).getAddress());
        // The distance is printed as stored, e.g. 12.5 becomes 距离：12.5公里.
        zxcarView.juli.setText("距离："+list.get(position).getDistance()+"公里");
        zxcarView.cpeopler.setText("联系人："+list.get(position).getContact());
        zxcarView.tel.setText("手机号："+list.get(position).getPhone());
        zxcarView.phone.setText("电话："+list.get(position).getTel());
        zxcarView.znum.setText("(点赞"+list.get(position).getRank()+")");
        // The adapter itself listens to both buttons and tells them apart by view id in onClick.
        zxcarView.zan.setOnClickListener(this);
        zxcarView.call.setOnClickListener(this);
        // getUser_is_valid_self must not be null; the badge is made visible only for the value
        // "1", and hidden again for any other, since a recycled row may have shown it.
        if(list.get(position).getUser_is_valid_self().equals("1")){
            zxcarView.isvaldimg.setVisibility(View.VISIBLE);
        }else{
            zxcarView.isvaldimg.setVisibility(View.GONE);
        }
        // The logo URL is the upload base followed by the stored file name; the options show the
        // stub image while it loads or if it fails.
        imageLoader.displayImage(Global.getUpload()+list.get(position).getLogo_file(), zxcarView.headimg, options);
        return convertView;
    }

    // 响应监听
    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in getView, so v must be one of the two row buttons.
        int position=(Integer) v.getTag();
        id=list.get(position).getId();
        telphone=list.get(position).getPhone();
        if (access_token!= null) {
            // telbtn records a contact and may dial, scbtn marks the line as a favourite, and any
            // other id does nothing.
            switch (v.getId()) {
                case R.id.telbtn:
                    Connectthread(id,access_token);
                    break;
                case R.id.scbtn:
                    thread(id,access_token);
                    break;
                default:
                    break;
            }
        } else {
            // Without a token either button only shows this toast and opens LoginActivity; no
            // request is sent.
            Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(context,LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 收藏
     */
    private void thread(final String id,final String ACCESS_TOKEN) {
        // Indeterminate, cancelable dialog, shown on the calling thread before the request starts.
        progressDialog = ProgressDialog.show(context, "", "加载...", true, true);
        progressDialog.setCancelable(true);
        new Thread() {
            public void run() {
                try {
                    // The request body carries only the line id and the token.
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("id", id);
                    param.put("access_token", ACCESS_TOKEN);
                    Set<Map.Entry<String, String>> set = param.entrySet();
                    // Blocking call on this worker thread; the reply is handled on mHandler's
                    // thread below.
                    final String RESULT = Global.PostLists(set, "lines/fav");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty reply shows the failure toast; otherwise the JSON
                            // code decides, with "1" meaning success and anything else showing the
                            // server's msg.
                            if (RESULT != null && RESULT.length() > 0) {
                                try {
                                    JSONObject jb = new JSONObject(RESULT);
                                    if (jb.getString("code").equals("1")) {
                                        Toast.makeText(context,
                                                "收藏成功！", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Toast.makeText(context,
                                                jb.getString("msg"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON, or lacks code or msg, only prints
                                    // the stack trace and shows no toast.
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context,
                                        "收藏失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                } finally {
                    // Runs as soon as the callback is posted, not after it runs, so the dialog may
                    // close before the toast appears.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * 拨打电话
     */
    private void Connectthread(final String id,final String ACCESS_TOKEN) {
        final String phone = telphone;
        new Thread() {
            public void run() {
                try {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("id", id);
                    param.put("access_token", ACCESS_TOKEN);
                    Set<Map.Entry<String, String>> set = param.entrySet();
                    // Counts the contact on the server; the dialer opens only if this reply has
                    // code "1".
                    final String RESULT = Global.PostLists(set, "lines/update_contact_times");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty reply ends here with no toast and no call.
                            if (RESULT != null && RESULT.length() > 0) {
                                try {
                                    JSONObject jb = new JSONObject(RESULT);
                                    if (jb.getString("code").equals("1")) {
                                        // ACTION_CALL places the call at once rather than opening
                                        // the dial pad, and it needs the CALL_PHONE permission.
                                        Intent intent = new Intent(
                                                Intent.ACTION_CALL, Uri
                                                .parse("tel:" + phone));
                                        context.startActivity(intent);
                                        // Logs a Baidu Mobile Stats event with id tel, label call
                                        // and duration 100.
                                        StatService.onEventDuration(context, "tel", "call", 100L);
                                    } else {
                                        // This toast goes through the application context, unlike
                                        // the favourite toasts.
                                        Toast.makeText(context.getApplicationContext(),
                                                "暂时无法联系", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
