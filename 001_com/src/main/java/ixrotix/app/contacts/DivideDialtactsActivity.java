/*
 * Tab activity offering dialer, call log, contacts and favorites tabs, with its layout, labels and
 * drawables looked up by name in this package's resources. For each tab,
 * DivideUtils.getDefaultContactsApp supplies a JSON object per ContactsScope. addTab reads that
 * object and either hosts the tab's intent directly or installs a TabClickListener, which launches
 * another component or opens an app picker. selectTab maps an incoming intent to a tab index, and
 * setCurrentTabIndex then switches to that tab or clicks it. The picker's answer comes back
 * through onActivityResult, which relaunches the dialer activity on the chosen tab.
 */
package ixrotix.app.contacts;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import ixrotix.data.ContactsScope;
import ixrotix.divide.DivideUtils;
import ixrotix.util.EtpLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DivideDialtactsActivity extends TabActivity implements
        TabHost.OnTabChangeListener {

    /**
     * The last non-empty FILTER_TEXT extra from a filter intent that was not launched from
     * history.
     */
    private String filterText;
    /**
     * The data Uri of the latest dial intent delivered through onNewIntent, unless it was launched
     * from history.
     */
    private Uri pendingData;
    private TabWidget tabWidget;
    private TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // The layout is found by name through a package context. Any failure is printed, and
            // setup carries on without this content view.
            Context context = createPackageContext(this.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = context.getResources();
            int id_contacts_dialer_activity = resources.getIdentifier("contacts_dialer_activity", "layout", this.getPackageName());
            XmlResourceParser parser = resources.getLayout(id_contacts_dialer_activity);
            setContentView(LayoutInflater.from(context).inflate(parser, null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tabHost = getTabHost();

        tabWidget = tabHost.getTabWidget();

        tabHost.setOnTabChangedListener(this);

        // Tabs are added in TAB_INDEX order. addTab records each tab's widget child index, which
        // setCurrentTabIndex uses. A tab whose JSON lookup throws is
        // skipped, and later children move up a slot.
        addDialerTab();
        addRecentCallsTab();
        addContactsTab();
        addFavoritesTab();

        // A failure here is only printed, and the widget keeps its current strip drawables.
        try {
            Context context = createPackageContext(this.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = context.getResources();
            int tab_bottom = resources.getIdentifier("contacts_tab_bottom", "drawable", this.getPackageName());
            Drawable tabBottom = resources.getDrawable(tab_bottom);
            tabWidget.setLeftStripDrawable(tabBottom.mutate());
            tabWidget.setRightStripDrawable(tabBottom.mutate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        tabWidget.setStripEnabled(true);

        // This must run after every add*Tab call, because setCurrentTabIndex reads the child
        // indexes that addTab records.
        selectTab(intent);

        // Filter text is taken only on a fresh start, not when the activity is recreated with
        // saved state.
        if ("etp.com.android.contacts.action.FILTER_CONTACTS".equals(intent.getAction())
                && savedInstanceState == null) {
            storeFilterText(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EtpLog.info("Dailtacts", "onActivityResult");
        // 12345 is the request code TabClickListener uses for the picker, and the "type" extra
        // carries the tab index the user picked for.
        if (requestCode == 12345
                && resultCode == Activity.RESULT_OK) {
            int tab_type = data.getIntExtra("type", -1);
            if (tab_type == -1)
                return;
            Intent mIntent = null;
            switch (tab_type) {
                case TAB_INDEX_DIALER:
                    mIntent = new Intent("ixrotix.intent.action.DIAL");
                    break;
                case TAB_INDEX_CALL_LOG:
                    mIntent = new Intent(Intent.ACTION_MAIN);
                    mIntent.setType("vnd.ixrotix.cursor.dir/calls");
                    break;
                case TAB_INDEX_CONTACTS:
                    mIntent = new Intent(Intent.ACTION_MAIN);
                    break;
                case TAB_INDEX_FAVORITES:
                    mIntent = new Intent(Intent.ACTION_MAIN);
                    mIntent.setType("vnd.ixrotix.cursor.dir/favorites");
                    break;
            }
            finish();
            // Each action and type chosen above is one that selectTab in this class maps to the
            // same tab index. DIAL passes isDialIntent, the calls type picks the call log, the
            // favorites type picks favorites, and a plain MAIN falls to contacts.
            mIntent.setComponent(new ComponentName(this.getPackageName(), "com.ixrotix.app.contacts.DialtactsActivity"));
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DivideDialtactsActivity.this.startActivity(mIntent);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    private static final String TAG = "Dailtacts";


    /**
     * Three cases. If the JSON has "default", that flattened component is put on ori_mIntent. When
     * the component's package is this one, the tab hosts the intent directly. Otherwise a click
     * listener launches newName. Worked case: default "a.b/.C" with a mapping from "a.b/.C" to
     * "x.y/.Z" gives a listener that launches x.y/.Z. Without "default", the listener opens the
     * picker for a result. On a JSONException, the tab hosts ori_mIntent.
     */
    private void addTab(View indicator, Intent ori_mIntent, JSONObject statusObject, int tab_index, String tag, String action, String type) {
        String newName = "";
        boolean onclickListener = false;
        boolean useResult = false;
        try {
            if (statusObject.has("default")) {
                String name = statusObject.getString("default");
                ori_mIntent.setComponent(ComponentName.unflattenFromString(name));
                Iterator<String> i = statusObject.keys();
                while (i.hasNext())
                    EtpLog.info(TAG, i.next());
                // The string stored under the default's own name, else the default itself, becomes
                // newName. TabClickListener later unflattens it as the component to launch.
                String DefaultNameObject = statusObject
                        .optString(name, name);
                if (ori_mIntent.getComponent().getPackageName()
                        .equals(this.getPackageName())) {
                    onclickListener = false;
                } else {
                    onclickListener = true;
                }
                newName = DefaultNameObject;
            } else {
                onclickListener = true;
                useResult = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EtpLog.info(TAG, statusObject.toString());
            onclickListener = false;
        }

        // The tab index goes on the intent before it becomes tab content, so the hosted activity
        // receives it.
        SelectedTabExtras.setSelectedTab(ori_mIntent, tab_index);
        if (onclickListener) {
            // The content is only a placeholder view. The listener set on the new indicator
            // replaces the widget's own tab-switching click handler.
            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator)
                    .setContent(android.R.id.empty));
            getTabWidget()
                    .getChildAt(getTabWidget().getChildCount() - 1)
                    .setOnClickListener(
                            new TabClickListener(this, action, type, newName, useResult, tab_index));
        } else {
            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator)
                    .setContent(ori_mIntent));
        }
        // Children are counted as tabs are added, so an index here shifts whenever an earlier tab
        // was skipped.
        tabChildIndex[tab_index] = getTabWidget().getChildCount() - 1;
    }

    private static final int TAB_INDEX_DIALER = 0;
    private static final int TAB_INDEX_CALL_LOG = 1;
    private static final int TAB_INDEX_CONTACTS = 2;
    private static final int TAB_INDEX_FAVORITES = 3;

    /**
     * Maps each TAB_INDEX_* to its tab widget child, with -1 for a tab that was never added.
     * Worked case: if the call-log lookup throws, contacts becomes child 1 instead of 2.
     */
    private final int[] tabChildIndex = {-1, -1, -1, -1};



    private void addRecentCallsTab() {
        View indicator = TabIndicatorFactory.createTabIndicator(tabWidget, getStringResource(this, "contacts_recentCallsIconLabel"),
                getDrawableResource(this, "contacts_ic_tab_recent"));
        Intent ori_mIntent = new Intent("com.android.phone.action.RECENT_CALLS");
        JSONObject statusObject;
        try {
            // getJSONObject throws when this scope has no entry. The tab is then skipped, because
            // addTab is never reached.
            statusObject = DivideUtils.getDefaultContactsApp(this).getJSONObject(ContactsScope.CONTACTS_CALLLOG.name());
            addTab(indicator, ori_mIntent, statusObject, TAB_INDEX_CALL_LOG, "call_log", Intent.ACTION_MAIN, "vnd.ixrotix.cursor.dir/calls");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the name is unknown or the lookup fails for any reason, since the exception
     * is caught.
     */
    private String getStringResource(Context context, String name) {
        String ret = null;
        try {
            Context packageContext = createPackageContext(getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = packageContext.getResources();
            int id;
            id = resources.getIdentifier(name, "string", getPackageName());
            ret = resources.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private Drawable getDrawableResource(Context context, String name) {
        Drawable drawable = null;
        try {
            String packageName = getPackageName();
            Context packageContext = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = packageContext.getResources();
            int id;
            id = resources.getIdentifier(name, "drawable", packageName);
            drawable = resources.getDrawable(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    private void addDialerTab() {
        View indicator = TabIndicatorFactory.createTabIndicator(tabWidget, getStringResource(this, "contacts_dialerIconLabel"),
                getDrawableResource(this, "contacts_ic_tab_dialer"));
        Intent ori_mIntent = new Intent("com.android.phone.action.TOUCH_DIALER");
        JSONObject statusObject;
        try {
            // A missing CONTACTS_PHONE entry skips the dialer tab.
            statusObject = DivideUtils.getDefaultContactsApp(this).getJSONObject(ContactsScope.CONTACTS_PHONE.name());
            addTab(indicator, ori_mIntent, statusObject, TAB_INDEX_DIALER, "dialer", "ixrotix.intent.action.DIAL", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void addContactsTab() {
        View indicator = TabIndicatorFactory.createTabIndicator(tabWidget, getStringResource(this, "contacts_contactsIconLabel"),
                getDrawableResource(this, "contacts_ic_tab_contacts"));
        Intent ori_mIntent = new Intent("etp.com.android.contacts.action.LIST_DEFAULT");
        JSONObject statusObject;
        try {
            // A missing CONTACTS_CONTACTS entry skips the contacts tab.
            statusObject = DivideUtils.getDefaultContactsApp(this).getJSONObject(ContactsScope.CONTACTS_CONTACTS.name());
            addTab(indicator, ori_mIntent, statusObject, TAB_INDEX_CONTACTS, "contacts", Intent.ACTION_MAIN, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addFavoritesTab() {
        View indicator = TabIndicatorFactory.createTabIndicator(tabWidget, getStringResource(this,"contacts_contactsFavoritesLabel"),
                getDrawableResource(this, "contacts_ic_tab_starred"));
        Intent ori_mIntent = new Intent("etp.com.android.contacts.action.LIST_STREQUENT");
        JSONObject statusObject;
        try {
            // A missing CONTACTS_FAVORITES entry skips the favorites tab.
            statusObject = DivideUtils.getDefaultContactsApp(this).getJSONObject(ContactsScope.CONTACTS_FAVORITES.name());
            addTab(indicator, ori_mIntent, statusObject, TAB_INDEX_FAVORITES, "favorites", Intent.ACTION_MAIN, "vnd.ixrotix.cursor.dir/favorites");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private boolean isLegacyMode() {
        // A constant false: selectTab always takes the intent-based branch.
        return false;
    }

    private void selectTab(Intent intent) {
        Activity currentActivity = getLocalActivityManager().getActivity(
                tabHost.getCurrentTabTag());

        // Close options menu if opened
        if (currentActivity != null) {
            currentActivity.closeOptionsMenu();
        }

        // The "ignore-state" extra is true only while the tab is being chosen and is reset to
        // false at the end.
        intent.putExtra("ignore-state", true);

        if (isLegacyMode()) {
            setCurrentTabIndex(TAB_INDEX_DIALER);
            EtpLog.info(TAG, "mTabHost.setCurrentTab(TAB_INDEX_DIALER)");
        } else {

            // An intent relaunched from history leaves the current tab unchanged.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                if (isDialIntent(intent)) {
                    setCurrentTabIndex(TAB_INDEX_DIALER);
                    EtpLog.info(TAG,
                            "mTabHost.setCurrentTab(TAB_INDEX_DIALER) 1");
                } else if ("vnd.ixrotix.cursor.dir/calls".equals(intent.getType())) {
                    setCurrentTabIndex(TAB_INDEX_CALL_LOG);
                    EtpLog.info(TAG,
                            "mTabHost.setCurrentTab(TAB_INDEX_CALL_LOG)");
                } else {
                    if ("vnd.ixrotix.cursor.dir/favorites".equals(intent.getType())) {
                        setCurrentTabIndex(TAB_INDEX_FAVORITES);
                        EtpLog.info(TAG, "mTabHost.setCurrentTab(TAB_INDEX_FAVORITES)");
                    } else {
                        setCurrentTabIndex(TAB_INDEX_CONTACTS);
                        EtpLog.info(TAG, "mTabHost.setCurrentTab(TAB_INDEX_CONTACTS)!!");
                    }
                }
            }
        }

        intent.putExtra("ignore-state", false);
    }

    /**
     * The scope's JSON is read again here. A missing "default" leaves has_default false and the
     * name null, because getString throws before the assignment.
     */
    private void setCurrentTabIndex(int index) {
        JSONObject statusObject = null;
        String DefaultNameObject = null;
        boolean has_default = false;
        switch (index) {
            case TAB_INDEX_DIALER:
                try {
                    statusObject = DivideUtils.getDefaultContactsApp(this).getJSONObject(ContactsScope.CONTACTS_PHONE.name());
                    has_default = statusObject.has("default");
                    DefaultNameObject = statusObject.getString("default");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TAB_INDEX_CALL_LOG:
                try {
                    statusObject = DivideUtils.getDefaultContactsApp(this).getJSONObject(ContactsScope.CONTACTS_CALLLOG.name());
                    has_default = statusObject.has("default");
                    DefaultNameObject = statusObject.getString("default");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TAB_INDEX_CONTACTS:
                try {
                    statusObject = DivideUtils.getDefaultContactsApp(this).getJSONObject(ContactsScope.CONTACTS_CONTACTS.name());
                    has_default = statusObject.has("default");
                    DefaultNameObject = statusObject.getString("default");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TAB_INDEX_FAVORITES:
                try {
                    statusObject = DivideUtils.getDefaultContactsApp(this).getJSONObject(ContactsScope.CONTACTS_FAVORITES.name());
                    has_default = statusObject.has("default");
                    DefaultNameObject = statusObject.getString("default");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // A tab that was never added is not selected at all.
        int child = tabChildIndex[index];
        if (child < 0)
            return;
        // The name is compared with the plain package name, whereas addTab compares the
        // component's package. Worked case: default "pkg/.Cls" never equals "pkg", so the
        // indicator is clicked. For a directly hosted tab, that click runs the widget's normal
        // switch.
        if (has_default && DefaultNameObject != null && DefaultNameObject.equals(this.getPackageName())) {
            tabHost.setCurrentTab(child);
        } else
            getTabWidget().getChildAt(child).performClick();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // getIntent now returns this new intent.
        setIntent(newIntent);
        selectTab(newIntent);

        if ("etp.com.android.contacts.action.FILTER_CONTACTS".equals(
                newIntent.getAction())) {
            storeFilterText(newIntent);
        } else if (isDialIntent(newIntent)) {
            storeData(newIntent);
        }
    }

    private boolean isDialIntent(Intent intent) {
        final String action = intent.getAction();
        if ("ixrotix.intent.action.DIAL".equals(action)) {
            return true;
        }
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri data = intent.getData();
            // Only VIEW intents whose data uses the "etptel" scheme count as dial intents, besides
            // the DIAL action itself.
            if (data != null && SCHEME_ETPTEL.equals(data.getScheme())) {
                return true;
            }
        }
        return false;
    }

    private void storeFilterText(Intent newIntent) {
        if ((newIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            String input = newIntent
                    .getStringExtra("etp.com.android.contacts.extra.FILTER_TEXT");
            if (input != null && input.length() > 0) {
                filterText = input;
            }
        }
    }

    private void storeData(Intent newIntent) {
        if ((newIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            pendingData = newIntent.getData();
        }
    }

    @Override
    public void onBackPressed() {
        // At the task root, the task is moved to the back instead of the activity finishing.
        if (isTaskRoot()) {
            moveTaskToBack(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // A placeholder tab has no embedded activity, so this lookup returns null and nothing is
        // called.
        Activity activity = getLocalActivityManager().getActivity(tabId);
        if (activity != null) {
            activity.onWindowFocusChanged(true);
        }
    }

    private static final String SCHEME_ETPTEL = "etptel";
}
