/*
 * A tab page with two entries. One opens WebAppActivity on a fixed page, and the other starts
 * SacnQRCodeActivity for a result. Views are looked up through getActivity() in onActivityCreated,
 * so their ids must be reachable from the host activity's view tree at that point. When a scan
 * comes back with RESULT_OK under request code SacnQRCodeActivity.SACNQRCODE, the scanned text is
 * routed. Text that ToolUtils.isUrlString accepts opens in WebAppActivity, and anything else goes
 * to ActivityQRCodeValue.
 */
package com.branolor.woxiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.util.ToolUtils;

/**
 * 发现界面
 *
 */
public class FoundFragment extends Fragment {

    private TextView tv_Title;
    private RelativeLayout btn_qingjia;
    private RelativeLayout btn_scan;
    MyApp myApp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled once when the fragment is created, before any view exists.
        myApp = MyApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_found, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar is an included layout, and the title TextView is searched only inside that
        // include. Another view with id_action_bar_title elsewhere in the activity is therefore
        // not picked up.
        View view = getActivity().findViewById(R.id.id_top_bar_include_found);
        tv_Title = (TextView) view.findViewById(R.id.id_action_bar_title);
        tv_Title.setText("发现");
        //请假管理
        btn_qingjia = (RelativeLayout) getActivity().findViewById(R.id.id_found_btn_qj);
        btn_qingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page goes in the OPEN_URL extra and the bar text in TITLE. These are the
                // same keys onActivityResult uses for scanned links.
                Intent intent = new Intent( getActivity(),WebAppActivity.class);
                intent.putExtra("OPEN_URL","https://school-portal.example/activiti/mng?f=stud");
                intent.putExtra("TITLE","请假管理");
                getActivity().startActivity(intent);
            }
        });
        btn_scan = (RelativeLayout) getActivity().findViewById(R.id.id_found_btn_scan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SacnQRCodeActivity.class);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult with the same request code.
                startActivityForResult(intent,SacnQRCodeActivity.SACNQRCODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request code is handled; any other code falls through the switch with no
        // action.
        switch (requestCode){
            case SacnQRCodeActivity.SACNQRCODE:
                // A cancelled scan, or any other result code, is ignored. Example: a scanned web
                // address opens WebAppActivity titled 学优, while plain text opens
                // ActivityQRCodeValue with the text in RESULT.
                if(resultCode== Activity.RESULT_OK){
                    String result = data.getStringExtra("CODE_RESULT");
                    if(ToolUtils.isUrlString(result)){ //网址
                        Intent intent = new Intent(getActivity(),WebAppActivity.class);
                        intent.putExtra("OPEN_URL",result);
                        intent.putExtra("TITLE","学优");
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(),ActivityQRCodeValue.class);
                        intent.putExtra("RESULT",result);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
