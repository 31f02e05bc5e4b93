package com.teldanix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.teldanix.R;
import com.teldanix.activity.CardInfoActivity;
import com.teldanix.activity.ChangePersonalDataActivity;
import com.teldanix.activity.DataPerfectOneActivity;
import com.teldanix.activity.GrobeHistoryActivity;
import com.teldanix.activity.IncomeDetailsActivity;
import com.teldanix.activity.LoginActivity;
import com.teldanix.activity.MessageActivity;
import com.teldanix.activity.SelectPicActivity;
import com.teldanix.activity.WebViewActivity;
import com.teldanix.app.MyApplication;
import com.teldanix.dao.MsgInfoDao;
import com.teldanix.roundimage.CircularImage;
import com.teldanix.service.Params;
import com.teldanix.service.UploadUtil;
import com.teldanix.util.AlertDialogUtil;
import com.teldanix.util.DataCleanManager;
import com.teldanix.util.ToastUtil;

import java.util.List;

/**
 * 个人设置界面
 */
public class PersonalCenterFragment extends Fragment {
    private Intent intent;
    private View personalCenterView;
    private final String PREFERENCE_NAME = "survey";
    private String TAG = "PersonalCenterFragment";
    public CircularImage headImageview;
    private TextView person_data_cname_tv, person_state_tv,content_tv;
    private Dialog changePersonalDataDialog = null, cacheDialog;
    private LayoutInflater inflater;
    private final int loadImage = 1;
    private LinearLayout score_ll;
    private TextView star_tv,score_tv;
    private TextView unread_tv;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == loadImage) {
                headImageview.setImageBitmap(bitmap);
            }
        }
    };
    protected Bitmap bitmap;

    Runnable getBitmapRunnable = new Runnable() {

        @Override
        public void run() {
            bitmap = UploadUtil.getBitMap(Params.SERVER + imageUrl);
            handler.sendEmptyMessage(loadImage);
        }
    };
    private String imageUrl;
    private TextView can_money_tv, total_money_tv, baozhengjin_tv;
    private MyApplication userInfo;
    private BroadcastReceiver financeReceiver;
    private View.OnClickListener listen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_imageview:
                    intent = new Intent(getActivity(),
                            SelectPicActivity.class);
                    SharedPreferences preference = getActivity()
                            .getSharedPreferences(PREFERENCE_NAME,
                                    Context.MODE_PRIVATE);
                    imageUrl = preference.getString("imageUrl", "");
                    intent.setFlags(LOAD_PHOTO);
                    intent.putExtra("url", imageUrl);
                    intent.putExtra("flag", LOAD_PHOTO);
                    startActivityForResult(intent, LOAD_PHOTO);
                    break;
                case R.id.order_detail_relativelayout:
                    intent = new Intent(getActivity(), GrobeHistoryActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.income_relativelayout:
                    intent = new Intent(getActivity(), IncomeDetailsActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.wipe_cache_relativelayout: // 清理缓存
                    View view = inflater.inflate(R.layout.dialog_log_out, null);
                    TextView tv = (TextView) view.findViewById(R.id.sure_logout_tv);
                    tv.setText("您确定要清除内存？");
                    cacheDialog = AlertDialogUtil.orderDetailDialog(getActivity(), view,
                            R.style.MyDialogs, false);
                    cacheDialog.show();
                    Button sureButton = (Button) view.findViewById(R.id.logout_sure_btn);
                    Button dismissButton = (Button) view.findViewById(R.id.logout_dismiss_btn);
                    sureButton.setOnClickListener(this);
                    dismissButton.setOnClickListener(this);
                    break;
                case R.id.logout_sure_btn: // 清理内存-确定
                    DataCleanManager.clearAllCache(getActivity());
                    ToastUtil.text("清除完毕！");
                    if (null != cacheDialog) {
                        cacheDialog.cancel();
                        cacheDialog = null;
                    }
                    break;
                case R.id.logout_dismiss_btn: // 清理内存-取消
                    if (null != cacheDialog) {
                        cacheDialog.cancel();
                        cacheDialog = null;
                    }
                    break;
                case R.id.help_user_rl:
                    intent = new Intent(getActivity(),
                            WebViewActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", "http://www.provider.example/Protocol/private.html");
                    startActivityForResult(intent, 0);
                    break;
                case R.id.change_user_data_rl:
                    // 开启个人信息变更界面
                    intent = new Intent(getActivity(),
                            DataPerfectOneActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.change_card_data_rl:
                    intent = new Intent(getActivity(), CardInfoActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.hetong_rl:
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", "合同管理");
                    intent.putExtra("url", Params.SERVER + "apppages/contract.aspx?token=" + userInfo.vehicle.getCPV_Token());
                    startActivityForResult(intent, 0);
                    break;
                case R.id.xieyi_rl:
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", "注册协议");
                    intent.putExtra("url", "http://www.provider.example/Protocol/Registration.html");
                    startActivityForResult(intent, 0);
                    break;
                case R.id.mess_center_rl:
                    intent = new Intent(getActivity(), MessageActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.person_data_cname_tv:
                    intent = new Intent(getActivity(), ChangePersonalDataActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                default:
                    break;
            }
        }

    };

    private void initResource(ViewGroup container) {
        personalCenterView = inflater.inflate(R.layout.fragment_personal_center, container, false);

        headImageview = (CircularImage) personalCenterView.findViewById(R.id.head_imageview);
        person_data_cname_tv = (TextView) personalCenterView.findViewById(R.id.person_data_cname_tv);
        LinearLayout personal_info_bt = (LinearLayout) personalCenterView.findViewById(R.id.person_data_linearlayout);
        RelativeLayout order_detail_relativelayout = (RelativeLayout) personalCenterView
                .findViewById(R.id.order_detail_relativelayout);
        RelativeLayout income_relativelayout = (RelativeLayout) personalCenterView
                .findViewById(R.id.income_relativelayout);
        RelativeLayout wipe_cache_relativelayout = (RelativeLayout) personalCenterView
                .findViewById(R.id.wipe_cache_relativelayout);
        RelativeLayout help_user_rl = (RelativeLayout) personalCenterView.findViewById(R.id.help_user_rl);
        RelativeLayout change_user_data_rl = (RelativeLayout) personalCenterView.findViewById(R.id.change_user_data_rl);
        RelativeLayout mess_center_rl = (RelativeLayout) personalCenterView.findViewById(R.id.mess_center_rl);
        RelativeLayout change_card_data_rl = (RelativeLayout) personalCenterView.findViewById(R.id.change_card_data_rl);
        RelativeLayout hetong_rl = (RelativeLayout) personalCenterView.findViewById(R.id.hetong_rl);
        RelativeLayout xieyi_rl = (RelativeLayout) personalCenterView.findViewById(R.id.xieyi_rl);
        unread_tv = (TextView) personalCenterView.findViewById(R.id.unread_tv);
        initUnread();

        // 设置点击监听
        personal_info_bt.setOnClickListener(listen);
        person_data_cname_tv.setOnClickListener(listen);
        headImageview.setOnClickListener(listen);
        order_detail_relativelayout.setOnClickListener(listen);
        income_relativelayout.setOnClickListener(listen);
        wipe_cache_relativelayout.setOnClickListener(listen);
        help_user_rl.setOnClickListener(listen);
        change_user_data_rl.setOnClickListener(listen);
        mess_center_rl.setOnClickListener(listen);
        change_card_data_rl.setOnClickListener(listen);
        hetong_rl.setOnClickListener(listen);
        xieyi_rl.setOnClickListener(listen);
        SharedPreferences preference = getActivity().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        imageUrl = preference.getString("imageUrl", "");
        if (!"".equals(imageUrl) && imageUrl != null) {
            new Thread(getBitmapRunnable).start();
        } else {
            headImageview.setImageResource(R.drawable.jiqiache);
        }
        person_data_cname_tv.setText((!"".equals(userInfo.vehicle.getCPV_DriverName()) && userInfo.vehicle.getCPV_DriverName() != null) ? userInfo.vehicle.getCPV_DriverName() : userInfo.vehicle.getCPV_DriverPhone());
        person_state_tv = (TextView) personalCenterView.findViewById(R.id.person_state_tv);
        person_data_cname_tv.setOnClickListener(listen);
        content_tv = (TextView) personalCenterView.findViewById(R.id.content_tv);

        score_ll= (LinearLayout) personalCenterView.findViewById(R.id.score_ll);
        star_tv= (TextView) personalCenterView.findViewById(R.id.star_tv);
        score_tv= (TextView) personalCenterView.findViewById(R.id.score_tv);
        if ("0".equals(userInfo.vehicle.getCPV_Audit())) {
            person_state_tv.setText("(未认证)");
            score_ll.setVisibility(View.GONE);
            content_tv.setVisibility(View.GONE);
            person_state_tv.setTextColor(getResources().getColor(R.color.text_red));
        } else if ("1".equals(userInfo.vehicle.getCPV_Audit())) {
            person_state_tv.setText("(已认证)");
            content_tv.setVisibility(View.GONE);
            person_state_tv.setTextColor(getResources().getColor(R.color.text_green));
            score_ll.setVisibility(View.VISIBLE);
            star_tv.setText(userInfo.vehicle.getCPV_Star()+"司机");
            score_tv.setText("("+userInfo.vehicle.getCPV_StarScore()+"分)");
        } else if ("2".equals(userInfo.vehicle.getCPV_Audit())) {
            person_state_tv.setText("(认证失败)");
            person_state_tv.setTextColor(getResources().getColor(R.color.text_red));
            content_tv.setVisibility(View.VISIBLE);
            content_tv.setTextColor(getResources().getColor(R.color.text_red));
            content_tv.setText("失败原因：" + userInfo.vehicle.getCPV_AuditExplain());
        }
        Button btn = (Button) personalCenterView.findViewById(R.id.login_out_bt);// 退出登录
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences preference = getActivity().getSharedPreferences(
                        "survey", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putString("username", "");
                editor.putString("password", "");
                editor.commit();
                userInfo.isLogin = false;
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });
    }

    private void initUnread() {
        SharedPreferences preference = getActivity().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        String username = preference.getString("username", "-1");
        MsgInfoDao msgInfoDao = new MsgInfoDao(getActivity());
        String sql = "select * from t_Msg_info t where t.type!=-1 and (t.userid ='-1' or t.userid = ?)  and t.state='0' ";
        List msgInfoList = msgInfoDao.rawQuery(sql, new String[]{username});
        if (msgInfoList.size() == 0) {
            unread_tv.setVisibility(View.GONE);
        } else {
            unread_tv.setVisibility(View.VISIBLE);
            unread_tv.setText(msgInfoList.size()+"");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        userInfo = (MyApplication) getActivity().getApplicationContext();
        initResource(container);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.flushPersonalInfo");
        intentFilter.addAction("action.flushUnread");
        intentFilter.addAction("action.refreshMsglist");
        ContextCompat.registerReceiver(getActivity(), dodReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        return personalCenterView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == LOAD_PHOTO) {
            imageUrl = data.getStringExtra("imageUrl");
            SharedPreferences preference = getActivity().getSharedPreferences(PREFERENCE_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("imageUrl", imageUrl);
            editor.commit();

            new Thread(getBitmapRunnable).start();
        }
    }

    private BroadcastReceiver dodReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.flushUnread") || action.equals("action.refreshMsglist")) {
                initUnread();
            }
            if (action.equals("action.flushPersonalInfo")) {
                String content = intent.getStringExtra("content");
                String state = intent.getStringExtra("state");
                if ("1".equals(state)) {
                    userInfo.vehicle.setCPV_Audit("1");
                    person_state_tv.setText("(已认证)");
                    content_tv.setVisibility(View.GONE);
                    person_state_tv.setTextColor(getResources().getColor(R.color.text_green));
                } else if ("2".equals(state)) {
                    person_state_tv.setText("(认证失败)");
                    userInfo.vehicle.setCPV_Audit("2");
                    userInfo.vehicle.setCPV_AuditExplain(content);
                    content_tv.setVisibility(View.VISIBLE);
                    content_tv.setText(content);
                    content_tv.setTextColor(getResources().getColor(R.color.text_red));
                    person_state_tv.setTextColor(getResources().getColor(R.color.text_red));
                }
            }
        }

    };
    private final static int WHAT_GET_DATAS = 101;// 获取数据
    private final int LOAD_PHOTO = 10008;// 获取本地图片的返回码

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dodReceiver != null) {
            getActivity().unregisterReceiver(dodReceiver);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initUnread();
        }
    }
}
