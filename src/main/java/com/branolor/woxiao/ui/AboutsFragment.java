/*
 * Hosts a logout button inside its activity. Pressing it opens a confirmation dialog. Confirming
 * asks the server handler to end the session with the stored session key, starts LoginActivity as
 * the root of a fresh task, and closes the current activity stack. Cancelling only dismisses the
 * dialog.
 */
package com.branolor.woxiao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.module.MyServerHandler;

public class AboutsFragment extends Fragment implements View.OnClickListener {
    private Button btn_loginout;
    private TextView tv_about;
    MyApp myApp;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abouts,container,false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app singleton is fetched here so the dialog callback can read the session key later.
        myApp= MyApp.getInstance();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups search the whole activity hierarchy, not just the fragment's own view, so
        // they find the button only once the inflated fragment layout is part of it.
        btn_loginout=(Button) getActivity().findViewById(R.id.btn_loginout);
        btn_loginout.setOnClickListener(this);
        tv_about = (TextView)getActivity().findViewById(R.id.id_tv_about);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_loginout){
            AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.logout_tips);
            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyServerHandler sh=MyServerHandler.getInstance(getActivity());
                    // The logout request is sent before navigation starts, and nothing here waits
                    // for its result or checks it.
                    sh.login_Exit(
                            myApp.getMySharedPreference().getSessionKey());
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK makes the login screen the only activity
                    // in a new task, so Back cannot return to screens from the ended session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // finishAffinity exists only from API 16 (Jelly Bean), so older devices fall
                    // back to finishing just this activity.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getActivity().finish();
                    } else {
                        getActivity().finishAffinity();
                    }

                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }


}
