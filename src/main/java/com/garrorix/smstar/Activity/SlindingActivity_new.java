package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.garrorix.smstar.Bean.PriceWarningBean;
import com.garrorix.smstar.Weight.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.chart.color.PreferenceKeys;
import app.position.ContractListFragment;
import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SharedPrefs;
import app.util.ActivityHelper;
import app.util.FavoriteManager;
import app.util.FlashAnimator;
import app.util.MarketSubscriber;
import app.util.QuoteRefresher;
import app.util.StringUtils;
import app.util.ViewCallback;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.RspMarketExchangeOuterClass;
import marketfront.api.Models.SendMarketResposeOuterClass;
import quote.QuoteManager;

/**
 * The main screen: quote lists in a pager, the watch list (自选) first and then one page per
 * exchange of the base data, with login, refresh and search in the title bar. The pages
 * (ContractListFragment) cache every pushed quote in sendMarketResponseMap, keyed exchange +
 * commodity + contract, and repaint from it.
 */
public class SlindingActivity_new extends BaseActivity implements View.OnClickListener {

    private static final int LOGIN_REQUEST = 1001;
    private static final String WATCH_LIST_TITLE = "自选";
    // The exchange the user last opened a contract from; the screen opens on its page.
    private static final String LAST_EXCHANGE_KEY = "exchangeName";

    /**
     * Set when a page's contracts are replaced; the page then subscribes its visible rows once and
     * clears the flag. isPublic1 is for the exchange pages, isPublic2 for the watch list.
     */
    public boolean isPublic1;
    public boolean isPublic2;

    /** Latest quote per contract; written by the channel threads, read by the pages. */
    public final Map<String, SendMarketResposeOuterClass.SendMarketRespose> sendMarketResponseMap = new ConcurrentHashMap<>();

    private TextView loginText;
    private ImageView flushIcon;
    private ImageView searchIcon;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private final List<String> titles = new ArrayList<>();
    private final List<String> exchangeNos = new ArrayList<>();
    private final List<ContractListFragment> fragments = new ArrayList<>();
    private Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> commodityMap = new HashMap<>();
    private CustomAlertDialog alertDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        loginText = (TextView) findViewById(R.id.main_login);
        flushIcon = (ImageView) findViewById(R.id.main_flush);
        searchIcon = (ImageView) findViewById(R.id.main_search);
        tabLayout = (SlidingTabLayout) findViewById(R.id.main_tabs);
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        loginText.setOnClickListener(this);
        flushIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        alertDialog = new CustomAlertDialog(this).build();
        loadCommodityMap();

        // Page 0 is the watch list, then one page per exchange in the order of the base data.
        titles.add(WATCH_LIST_TITLE);
        exchangeNos.add("");
        fragments.add(new ContractListFragment(new ArrayList<>(FavoriteManager.getInstance().getWatchList())));
        List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges = MarketCache.getInstance().getExchanges();
        if (exchanges != null) {
            for (RspMarketExchangeOuterClass.RspMarketExchange exchange : exchanges) {
                titles.add(StringUtils.isEmpty(exchange.getExchangeName()) ? exchange.getExchangeNo() : exchange.getExchangeName());
                exchangeNos.add(exchange.getExchangeNo());
                fragments.add(new ContractListFragment(contractsOf(exchange.getExchangeNo())));
            }
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        tabLayout.setViewPager(viewPager);
        // The watch list opens first when it has contracts, else the last used exchange's page.
        int page = 0;
        if (FavoriteManager.getInstance().getWatchList().isEmpty()) {
            page = Math.min(1, fragments.size() - 1);
            String lastExchange = (String) SharedPrefs.get(LAST_EXCHANGE_KEY, "");
            int index = exchangeNos.indexOf(lastExchange.split(",")[0]);
            if (index > 0) {
                page = index;
            }
        }
        viewPager.setCurrentItem(page, false);

        // Price warnings fire wherever the user is, so their contracts stay subscribed and the
        // quotes are checked from the start.
        QuoteRefresher.getInstance(getMarketChannel(), this).setEnabled(true).start();
        List<PriceWarningBean> warnings = MarketCache.getInstance().getList("PriceWarning");
        if (warnings != null) {
            for (PriceWarningBean warning : warnings) {
                if (!warning.isTriggered()) {
                    MarketSubscriber.getInstance(getMarketChannel(), this)
                            .subscribe(true, warning.getExchangeNo(), warning.getCommodityNo(), warning.getContractNo());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLoginText();
        flushIcon.clearAnimation();
        // The contract screen and the watch-list manager change the watch list behind this screen.
        loadWatchlist();
        // Contracts loaded or synced since the pages were built (e.g. after a login) replace the
        // exchange pages' lists.
        for (int i = 1; i < fragments.size(); i++) {
            List<RspMarketContractOuterClass.RspMarketContract> contracts = contractsOf(exchangeNos.get(i));
            if (contracts.size() != fragments.get(i).getContracts().size()) {
                isPublic1 = true;
                replaceContracts(fragments.get(i), contracts);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_login) {
            if (!isLoggedIn()) {
                openLogin();
            }
        } else if (id == R.id.main_flush) {
            // Fetches the visible rows of the current page again.
            FlashAnimator.with(this, flushIcon).start();
            ContractListFragment fragment = fragments.get(viewPager.getCurrentItem());
            fragment.resubscribe();
            fragment.subscribeAllVisible();
        } else if (id == R.id.main_search) {
            startActivity(new Intent(this, SearchActivityMain.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != LOGIN_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        if (!"成功".equals(data.getStringExtra("result"))) {
            return;
        }
        // The watch list belongs to the user who just logged in.
        updateLoginText();
        FavoriteManager.getInstance().refresh();
        loadWatchlist();
        if (data.getBooleanExtra("needModifyPwd", false)) {
            // Same forced choice as on the contract screen: change the password or leave the app.
            alertDialog.reset()
                    .setTitle("安全提醒")
                    .setMessage("你的账号存在安全风险，建议修改密码，否则无法使用")
                    .setCancelable(false)
                    .setNegativeButton("不予修改", new ViewCallback() {
                        @Override
                        public void onViewClick(View v) {
                            SharedPrefs.put("IS_SHOW_EXIT_ALERTDIALOG", false);
                            SharedPrefs.put(AppConfig.KEY_LOGIN, false);
                            SharedPrefs.remove("risk");
                            SharedPrefs.remove("textView");
                            ActivityHelper.exitApp(getPackageName());
                        }
                    })
                    .setPositiveButton("立即修改", new ViewCallback() {
                        @Override
                        public void onViewClick(View v) {
                            startActivity(new Intent(SlindingActivity_new.this, ChangePswActivity.class));
                        }
                    }).show();
        }
    }

    /** Commodities of the base data, keyed exchangeNo + commodityNo. */
    public Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> getCommodityMap() {
        return commodityMap;
    }

    /** Title of the page shown, e.g. "自选" or an exchange name. */
    public String getSelectedTitle() {
        if (viewPager == null || titles.isEmpty()) {
            return "";
        }
        return titles.get(viewPager.getCurrentItem());
    }

    /** Shows the watch list again, e.g. after a contract was added to or removed from it. */
    public void loadWatchlist() {
        if (fragments.isEmpty()) {
            return;
        }
        isPublic2 = true;
        replaceContracts(fragments.get(0), new ArrayList<>(FavoriteManager.getInstance().getWatchList()));
    }

    // A page not created yet only gets the new list; a created one also resubscribes and repaints.
    private static void replaceContracts(ContractListFragment fragment, List<RspMarketContractOuterClass.RspMarketContract> contracts) {
        if (fragment.isAdded()) {
            fragment.setContracts(contracts);
        } else {
            fragment.getContracts().clear();
            fragment.getContracts().addAll(contracts);
        }
    }

    /**
     * Remembers the contract being opened ("exchangeNo,commodityNo+contractNo"), so the screen
     * opens on its exchange's page next time.
     */
    public void setExchangeName(String exchangeName) {
        SharedPrefs.putString(LAST_EXCHANGE_KEY, exchangeName);
    }

    public ImageView getFlushIcon() {
        return flushIcon;
    }

    /** Reloads the commodities and rebuilds every page's commodity buttons. */
    public void refreshCommodityViews() {
        loadCommodityMap();
        for (ContractListFragment fragment : fragments) {
            fragment.refreshAdapter();
        }
    }

    /** Asks the market server for the contract's quotes now, or as soon as the market channel is up. */
    public void subscribeWhenReady(String exchangeNo, String commodityNo, String contractNo) {
        QuoteManager.getInstance().subscribeContract(exchangeNo, commodityNo, contractNo);
    }

    private void loadCommodityMap() {
        Map<String, RspMarketCommodityOuterClass.RspMarketCommodity> map = new HashMap<>();
        List<RspMarketCommodityOuterClass.RspMarketCommodity> commodities = MarketCache.getInstance().getCommodities();
        if (commodities != null) {
            for (RspMarketCommodityOuterClass.RspMarketCommodity commodity : commodities) {
                map.put(commodity.getExchangeNo() + commodity.getCommodityNo(), commodity);
            }
        }
        commodityMap = map;
    }

    private static List<RspMarketContractOuterClass.RspMarketContract> contractsOf(String exchangeNo) {
        List<RspMarketContractOuterClass.RspMarketContract> result = new ArrayList<>();
        List<RspMarketContractOuterClass.RspMarketContract> contracts = MarketCache.getInstance().getContracts();
        if (contracts != null) {
            for (RspMarketContractOuterClass.RspMarketContract contract : contracts) {
                if (exchangeNo.equals(contract.getExchangeNo())) {
                    result.add(contract);
                }
            }
        }
        return result;
    }

    private static boolean isLoggedIn() {
        return (Boolean) SharedPrefs.get(AppConfig.KEY_LOGIN, false);
    }

    private void updateLoginText() {
        loginText.setText(isLoggedIn() ? (String) SharedPrefs.get("UserName", "") : "登录");
    }

    // Fingerprint login when it is switched on and a user name is saved, else password login.
    private void openLogin() {
        boolean fingerprintLogin = (Boolean) SharedPrefs.get(PreferenceKeys.FINGERPRINT_ENABLED, false);
        String userName = (String) SharedPrefs.get("UserName", "");
        Class<?> screen = fingerprintLogin && userName.length() > 0 ? FingerPrint_LoginActivity.class : LoginActivity.class;
        startActivityForResult(new Intent(this, screen), LOGIN_REQUEST);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-alive service: its notification leads back to the screen that is current.
        startService(new Intent(this, com.garrorix.smstar.service.StepService.class));
    }
}
