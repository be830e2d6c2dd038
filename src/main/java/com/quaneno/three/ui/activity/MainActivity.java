/*
 * Runs a five-tab main screen: a bottom bar swaps fragments in ll_home_main, a badge shows the
 * cart count, and a double back press exits. initParams first starts a background login from saved
 * preferences. initData then shows the home fragment and fills the icon and label lists in tab
 * order 0 to 4. Tab taps go through onClick, which marks the tab via changeSelect, creates its
 * fragment on first use and calls switchContent. changeSelect also stores the index in
 * LocalApplication, and onResume reads it back to restore the last tab.
 */
package com.quaneno.three.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.ui.frament.BaseFragment;
import com.quaneno.three.ui.frament.TabCartFragment;
import com.quaneno.three.ui.frament.TabClassifyFragment;
import com.quaneno.three.ui.frament.TabCookBookFragment;
import com.quaneno.three.ui.frament.TabHomeFragment;
import com.quaneno.three.ui.frament.TabWeFragment;
import com.quaneno.three.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{
    private TabHomeFragment homePageFragment;
    private TabClassifyFragment classifyFragment;
    private TabCookBookFragment cookBookFragment;
    private TabCartFragment shoppingcartFragment;
    private TabWeFragment myThreeFragment;
    @ViewInject(R.id.home_main_home)
    RelativeLayout home_main_home;
    @ViewInject(R.id.home_main_classify)
    RelativeLayout home_main_classify;
    @ViewInject(R.id.home_main_find)
    RelativeLayout home_main_find;
    @ViewInject(R.id.home_main_shoppingcart)
    RelativeLayout home_main_shoppingcart;
    @ViewInject(R.id.home_main_mychunbo)
    RelativeLayout home_main_mychunbo;
    @ViewInject(R.id.iv_home_main_home)
    ImageView iv_home_main_home;
    @ViewInject(R.id.tv_home_home)
    TextView tv_home_home;
    @ViewInject(R.id.iv_classify_main_home)
    ImageView iv_classify_main_home;
    @ViewInject(R.id.tv_classify_home)
    TextView tv_classify_home;
    @ViewInject(R.id.iv_find_main_home)
    ImageView iv_find_main_home;
    @ViewInject(R.id.tv_find_home)
    TextView tv_find_home;
    @ViewInject(R.id.iv_shoppingcart_main_home)
    ImageView iv_shoppingcart_main_home;
    @ViewInject(R.id.tv_shoppingcart_home)
    TextView tv_shoppingcart_home;
    @ViewInject(R.id.iv_mychunbo_main_home)
    ImageView iv_mychunbo_main_home;
    @ViewInject(R.id.tv_mychunbo_home)
    TextView tv_mychunbo_home;
    @ViewInject(R.id.tv_number)
    TextView tv_number;
    
    /**
     * Set in initData. Every switchContent overload uses it to begin a transaction.
     */
    private FragmentManager fm;
	/**
	 * The fragment now visible in ll_home_main. Both fragment-taking switchContent overloads
	 * compare against it, so reselecting the current tab commits nothing.
	 */
	private BaseFragment currentFragment;
	/**
	 * Icons in tab order, with index 0 for home up to index 4. Together with tvs, this lets
	 * changeSelect pick the matching icon and label by index.
	 */
	private List<ImageView> ivs;
	private List<TextView> tvs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //版本更新
		UmengUpdateAgent.update(this);
	}
	
	private void initView() {
    }

	protected void onResume() {
		super.onResume();
		// Restores the tab last stored by changeSelect. It goes through onClick, so the animation,
		// the selection and, for the cart tab, the data reload all run as they would on a tap. Any
		// index outside 0 to 4 leaves the screen as it is.
		switch (LocalApplication.getInstance().index) {
		case 0:
			onClick(home_main_home);
			break;
		case 1:
			onClick(home_main_classify);
			break;
		case 2:
			onClick(home_main_find);
			break;
		case 3:
			onClick(home_main_shoppingcart);
			break;
		case 4:
			onClick(home_main_mychunbo);
			break;

		default:
			break;
		}
	}

	@OnClick({R.id.home_main_home,R.id.home_main_classify,R.id.home_main_find,R.id.home_main_shoppingcart,R.id.home_main_mychunbo})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_main_home:
			changeSelect(0);
			startAnimation(home_main_home);
			findViewById(R.id.iv_home_main_home).setSelected(true);
			if (homePageFragment==null) {
                homePageFragment=new TabHomeFragment();
            }
			switchContent(currentFragment,homePageFragment);
			break;
		case R.id.home_main_classify:
			changeSelect(1);
			startAnimation(home_main_classify);
			if (classifyFragment==null) {
                classifyFragment=new TabClassifyFragment();
            }
			switchContent(currentFragment,classifyFragment);
			break;
		case R.id.home_main_find:
			changeSelect(2);
			startAnimation(home_main_find);
			
			if (cookBookFragment==null) {
                cookBookFragment=new TabCookBookFragment();
            }
			switchContent(currentFragment,cookBookFragment);
			break;
		case R.id.home_main_shoppingcart:
			changeSelect(3);
			startAnimation(home_main_shoppingcart);
			if (shoppingcartFragment==null) {
                shoppingcartFragment=new TabCartFragment();
            }
			// Reloads the cart each time its tab is chosen, before it is shown.
			shoppingcartFragment.loadData();
			switchContent(currentFragment,shoppingcartFragment);
			break;

		case R.id.home_main_mychunbo:
			changeSelect(4);
			startAnimation(home_main_mychunbo);
			if (myThreeFragment==null) {
			    myThreeFragment=new TabWeFragment();
			}
			switchContent(currentFragment,myThreeFragment);
			break;

		default:
			break;
		}
	}

    public void initData() {
    	
    	// Home is the starting tab, so it becomes both currentFragment and the fragment placed
    	// with replace. Tabs opened later are added and then hidden or shown.
    	currentFragment=homePageFragment=new TabHomeFragment();
        fm = getSupportFragmentManager();
        FragmentTransaction fTransaction = fm.beginTransaction();
        
        fTransaction.replace(R.id.ll_home_main, homePageFragment);
        fTransaction.commit();
        
        ivs=new ArrayList<ImageView>();
        // Home starts selected so the bar matches the fragment shown above.
        iv_home_main_home.setSelected(true);
        ivs.add(iv_home_main_home);
        ivs.add(iv_classify_main_home);
        ivs.add(iv_find_main_home);
        ivs.add(iv_shoppingcart_main_home);
        ivs.add(iv_mychunbo_main_home);
        
        tvs=new ArrayList<TextView>();
        tv_home_home.setSelected(true);
        tvs.add(tv_home_home);
        tvs.add(tv_classify_home);
        tvs.add(tv_find_home);
        tvs.add(tv_shoppingcart_home);
        tvs.add(tv_mychunbo_home);
    }
    
    /**
     * Hides from and adds or shows to, so every visited tab's fragment stays attached but hidden
     * and keeps its state. Callers pass currentFragment as from. When to is already current, the
     * transaction is never committed.
     */
    public void switchContent(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentFragment != to) {
        	currentFragment = to;
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.ll_home_main, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }
    
    /**
     * Same switch as the overload above, except it always hides currentFragment and updates that
     * field only after committing. It creates nothing, so to must be a fragment that already
     * exists.
     */
    public void switchContent(BaseFragment to) {
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentFragment != to) {
            if (!to.isAdded()) {
                transaction.hide(currentFragment).add(R.id.ll_home_main, to).commit();
            } else {
                transaction.hide(currentFragment).show(to).commit();
            }
            currentFragment = to;
        }
    }
    
    /**
     * Marks tab index as selected and switches to that tab's fragment without the animation or
     * cart reload that onClick performs. It uses the fragment fields as they are, so the tab must
     * already have been opened through onClick or initData.
     */
    public void switchContent(int index) {
    	changeSelect(index);
        switch (index) {
		case 0:
			switchContent(homePageFragment);
			break;
		case 1:
			switchContent(classifyFragment);
			break;
		case 2:
			switchContent(cookBookFragment);
			break;
		case 3:
			switchContent(shoppingcartFragment);
			break;
		case 4:
			switchContent(myThreeFragment);
			break;
		default:
			break;
		}
    }
    
    /**
     * Stores selectId in LocalApplication for onResume, then selects the chosen icon and label and
     * clears the rest. selectId must be 0 to 4, and initData must already have filled ivs and tvs.
     * For selectId 2, every pass selects pair 2, and the passes for i = 0, 1, 3 and 4 deselect
     * those pairs.
     */
    public void changeSelect(int selectId){
    	LocalApplication.getInstance().index = selectId;
    	for(int i=0; i<ivs.size(); i++)
    	{
    		ivs.get(selectId).setSelected(true);
    		tvs.get(selectId).setSelected(true);
    		if(i != selectId)
    		{
    			ivs.get(i).setSelected(false);
    			tvs.get(i).setSelected(false);
    		}
    	}
    }   
    
    /**
     * Time of the last back press that showed the exit prompt. Starting at 0 makes the first press
     * always show the prompt.
     */
    private long exitTime = 0;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two presses within 2000 ms exit. If a press at 10000 ms set exitTime, a press at
			// 11500 ms gives 1500, which is not over 2000, so the process ends. A press at 12500
			// ms gives 2500 and shows the prompt again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Notifies the analytics agent before System.exit ends the whole process.
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
			// Consumes every back key-down, so the default back handling never finishes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public BaseFragment getCurrentFragment() {
        return currentFragment;
    }
	public TabHomeFragment getHomePageFragment() {
		if (homePageFragment==null) {
			homePageFragment=new TabHomeFragment();
        }
		return homePageFragment;
	}

	@Override
	protected void initParams() {
		// The login request goes out first, but its reply arrives asynchronously, so initData
		// shows the home tab without waiting for it.
		autoLogin();
		initView();
		initData();
	}

	
	@Override
	protected void onResumeFragments() {
	    super.onResumeFragments();
	    // Refreshes the cart badge each time the activity's fragments resume, for instance when
	    // returning from another screen.
	    getCartCount();
	}


    /**
     * 自动登录
     */
    private void autoLogin() {
        // A request is sent only when the stored login flag is set and both the username and
        // password are non-empty. Otherwise login_key is left as it was.
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean login = sp.getBoolean("login", false);
        if (login) {
            LocalApplication.getInstance().username = sp.getString("username", "");
            LocalApplication.getInstance().password = sp.getString("password", "");
            if (!TextUtils.isEmpty(LocalApplication.getInstance().username) && !TextUtils.isEmpty(LocalApplication.getInstance().password)) {
                RequestParams params = new RequestParams();
                String time = System.currentTimeMillis() + "";
                params.addBodyParameter("password", LocalApplication.getInstance().password);
                params.addBodyParameter("username", LocalApplication.getInstance().username);
                params.addBodyParameter("time", time);
                // The token is MD5 applied twice to password, time, username and a fixed salt,
                // concatenated in that order. The same time string goes into the body, so the two
                // must stay in step.
                String token = CommonUtil.md5(CommonUtil.md5(LocalApplication.getInstance().password + time + LocalApplication.getInstance().username + "YOUR_TOKEN_SALT"));
                params.addBodyParameter("token", token);
                LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=sendmes&a=login", params, new RequestCallBack<String>() {

                    // A failed request is ignored, and login_key is left unchanged.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Result code 1 means success, and the data field holds the login_key that
                        // later requests sign with.
                        int code = JsonParser.getResultCode(responseInfo.result);
                        if (code == 1) {
                            //登录成功
                            LocalApplication.getInstance().login_key = JSON.parseObject(responseInfo.result).getString("data");
                            MobclickAgent.onProfileSignIn(LocalApplication.getInstance().username);
                            // Refreshes the badge now that a login_key exists, because the call
                            // from onResumeFragments may have run before it arrived.
                            getCartCount();
                        }

                    }

                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
    
    /**
     * 获取购物车数量
     */
    public void getCartCount() {
        RequestParams params = new RequestParams();
        String time = System.currentTimeMillis() + "";
        String login_key = LocalApplication.getInstance().login_key;
        // The token is double MD5 of login_key, time and the fixed salt. A null login_key is
        // concatenated as the text null.
        String token = CommonUtil.md5(CommonUtil.md5(login_key + time + "YOUR_TOKEN_SALT"));
        params.addBodyParameter("time", time);
        params.addBodyParameter("login_key", login_key);
        params.addBodyParameter("token", token);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=cart&a=get_cart_count", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
            	tv_number.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                int code = JsonParser.getResultCode(responseInfo.result);
                if (code == 1) {
                    int count = JSON.parseObject(responseInfo.result).getInteger("data");
                    // The badge shows only a non-zero count. A zero count, an error code or a
                    // failed request all hide it.
                    if (count != 0) {
                        tv_number.setVisibility(View.VISIBLE);
                        tv_number.setText(""+count);
                    }else {
                    	tv_number.setVisibility(View.GONE);
                    }
                }else {
                	tv_number.setVisibility(View.GONE);
                }
            }

        });
    }
	
}
