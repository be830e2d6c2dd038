/*
 * Hosts a login form and a registration form in one container, and two header labels let the user
 * move between them. initParams reads the type extra that newIntent writes, creates the starting
 * fragment and places it with replace. After that, onClick creates the other fragment on first
 * use, and switchContent hides the shown fragment and adds or shows the chosen one.
 * currentFragment is the state these methods share, and the green and grey colours of the two
 * labels mirror it.
 */
package com.quaneno.three.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quaneno.three.R;
import com.quaneno.three.ui.frament.BaseFragment;
import com.quaneno.three.ui.frament.LoginFragment;
import com.quaneno.three.ui.frament.RegisterFragment;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.tv_back_register_login)
    private ImageView tv_back_register_login;
    @ViewInject(R.id.tv_login)
    private TextView tv_login;
    @ViewInject(R.id.tv_register)
    private TextView tv_register;

    @ViewInject(R.id.ll_login_register)
    private LinearLayout ll_login_register;
 
    /**
     * Set in initParams. switchContent needs it, so initParams must run before any label tap is
     * handled.
     */
    private FragmentManager fm;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
	/**
	 * The fragment now shown in ll_login_register. switchContent compares against it, so tapping
	 * the label that is already active commits nothing.
	 */
	private BaseFragment currentFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_register;
	}

	
	@OnClick({R.id.tv_back_register_login,R.id.tv_login,R.id.tv_register})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_register_login:
			finish();
			break;
		case R.id.tv_login:
			if (loginFragment==null) {
                loginFragment=new LoginFragment();
            }
			  tv_login.setTextColor(getResources().getColor(R.color.green));
              tv_register.setTextColor(getResources().getColor(R.color.gary));
			switchContent(currentFragment,loginFragment);
			break;
		case R.id.tv_register:
			if (registerFragment==null) {
                registerFragment=new RegisterFragment();
            }
			  tv_login.setTextColor(getResources().getColor(R.color.gary));
              tv_register.setTextColor(getResources().getColor(R.color.green));
			switchContent(currentFragment,registerFragment);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initParams() {
	    // A missing extra defaults to 1, which opens the login form. Any other value, such as 2,
	    // opens the registration form.
	    int type = getIntent().getIntExtra("type", 1);
	    if(type == 1){
	        loginFragment = new LoginFragment();
	        currentFragment = loginFragment;
	        tv_login.setTextColor(getResources().getColor(R.color.green));
            tv_register.setTextColor(getResources().getColor(R.color.gary));
	    }else{
	        registerFragment = new RegisterFragment();
	        currentFragment = registerFragment;
	        tv_login.setTextColor(getResources().getColor(R.color.gary));
            tv_register.setTextColor(getResources().getColor(R.color.green));
	    }
	    fm = getSupportFragmentManager();
        FragmentTransaction fTransaction = fm.beginTransaction();
        // Uses replace so the container starts with only this fragment. Later switches only hide
        // and show, so a hidden form stays attached.
        fTransaction.replace(R.id.ll_login_register, currentFragment);
        fTransaction.commit();
    }

	
	public void switchContent(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentFragment != to) {
        	currentFragment = to;
            // The first visit adds the fragment to the container. Later visits only show it again,
            // because it stays attached while hidden.
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.ll_login_register, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

	/**
	 * Pass 1 to open on the login form; any other value opens on the registration form.
	 */
	public static Intent newIntent(Context context,int type){
	   Intent intent = new Intent(context,LoginActivity.class);
	   intent.putExtra("type", type);
	   return intent;
	}
}
