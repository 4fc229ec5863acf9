/*
 * Feeds the launcher's search results into a RecyclerView. Results are grouped into up to six
 * sections keyed by result type, and the first entry of each section is drawn as a header while
 * the rest become app, contact, message or web rows. Callers fill the sections through addItem and
 * clearSections. Every adapter callback then maps a flat list position back to a section key and
 * an in-section index by walking sections 0 to 5 in order. Each row holder binds its result and
 * tags clickable views with what the click needs; on click it first hides the keyboard through the
 * shared base holder, then launches an intent and usually reports an analytics event. Static
 * helpers pick a browser and open a web search for a keyword.
 */
package com.zenrinor.launcher.search;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.model.AppInfoModel;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.search.item.AppResult;
import com.zenrinor.launcher.search.item.ContactResult;
import com.zenrinor.launcher.search.item.MessageResult;
import com.zenrinor.launcher.search.item.SearchResult;
import com.zenrinor.launcher.search.item.SearchResultList;
import com.zenrinor.launcher.search.item.TitleResult;
import com.zenrinor.launcher.search.item.WebResult;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.themelauncher.pokemon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SearchPageAdapter";
    /**
     * Indexed by view type: 0 title, 1 app, 2 contact, 3 message. View type 5 (web) is inflated
     * from its own layout in buildViewHolder and has no entry here.
     */
    public final static int[] itemLayouts = {R.layout.search_item_title,
            R.layout.search_listview_item_app, R.layout.search_listview_item_contact,
            R.layout.search_listview_item_message};
    private SearchPage searchPage;
    /**
     * Keyed by SearchResult.getType(). Only keys 0 to 5 are ever counted or resolved, so a result
     * of any other type is stored but never shown. Each list's item 0 is treated as its section
     * title.
     */
    private SparseArray<SearchResultList> sections = new SparseArray<>();
    /**
     * Square params at the launcher's icon size. This single instance is handed to the icon views
     * of the app, message and web holders, while contact holders copy its size into new
     * RelativeLayout params.
     */
    private LinearLayout.LayoutParams iconLayoutParams;

    public SearchPageAdapter(SearchPage searchPage) {
        this.searchPage = searchPage;
        // The size comes from the running launcher's device profile, so the adapter can only be
        // built once LauncherApp can return that launcher.
        int size = LauncherApp.getInstance().getLauncher().getDeviceProfile().iconSizePx;
        iconLayoutParams = new LinearLayout.LayoutParams(size, size);
    }

    /**
     * Empties every section list but keeps the list objects in the array, so a later addItem of
     * the same type reuses them. No change notification is sent here, so whoever refills the
     * sections must notify the adapter.
     */
    public void clearSections() {
        for (int i = 0; i < 6; ++i) {
            SearchResultList list = sections.get(i);
            if (list == null) {
                continue;
            }
            list.clear();
        }
    }

    /**
     * Appends to the section for the result's type, creating that section's list on first use.
     * Call order is display order within a section, so a section's TitleResult must be added
     * first: index 0 always gets the header holder, which binds only a TitleResult.
     */
    public void addItem(SearchResult result) {
        SearchResultList list = sections.get(result.getType());
        if (list == null) {
            list = new SearchResultList(result.getType());
            sections.put(result.getType(), list);
        }
        list.add(result);
    }

    public boolean removeItem(int type, SearchResult result) {
        if (sections.get(type) == null) {
            return false;
        }
        return sections.get(type).contains(result);
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : position=" + position);
        // Maps the flat position to its section and in-section index before the holder binds it.
        // The holder's type was chosen from the same mapping in getItemViewType, so the two always
        // agree for a given position.
        ItemPosition ip = resolvePosition(position);
        ((BaseViewHolder) holder).bind(ip);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: section 1 holds a title plus two apps (count 3) and section 2 holds a title
        // plus three contacts (count 4). Position 3 resolves to (2, 0) and gets type 0, a header,
        // while position 4 resolves to (2, 1) and gets type 2, a contact row.
        ItemPosition ip = resolvePosition(position);
        // the first entry of each section is its title
        return ip.itemIndex > 0 ? ip.sectionIndex : 0;
    }


    /**
     * Inflates the row layout for the view type from getItemViewType and wraps it in the holder
     * for that result kind. Because non-title view types equal section keys, section 1 must hold
     * apps, 2 contacts, 3 messages and 5 web results.
     */
    private RecyclerView.ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        BaseViewHolder h = null;
        View v;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(itemLayouts[viewType], parent, false);
                h = new TitleViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(itemLayouts[viewType], parent, false);
                h = new AppViewHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(itemLayouts[viewType], parent, false);
                h = new ContactViewHolder(v);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(itemLayouts[viewType], parent, false);
                h = new MessageViewHolder(v);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_listview_item_websearch, parent, false);
                h = new WebSearchViewHolder(v);
                break;

        }
        return h;
    }

    /**
     * Sums the counts of sections 0 to 5 and skips keys that were never created. Each section's
     * count covers every entry resolvePosition can index, its title included.
     */
    private int countItems() {
        int count = 0;
        for (int i = 0; i < 6; ++i) {
            SearchResultList list = sections.get(i);
            if (list == null) {
                continue;
            }
            count += list.getCount();
        }
        return count;
    }

    /**
     * URL-encodes the keyword and opens the search URL. When the http default resolves to the
     * platform's own package, meaning no single browser is set as default, the intent is pinned to
     * Chrome if installed, or else to the first system browser. Otherwise the package stays null
     * and the default browser takes it.
     */
    public static void startWebSearch(String keyword) {
        try {
            // Example: "cat food" becomes "cat+food". If UTF-8 were reported unsupported, the
            // keyword would be used unencoded.
            keyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String packageName = null;
        if (!hasThirdPartyDefaultBrowser()) {
            if (isPackageInstalled("com.android.chrome")) {
                packageName = "com.android.chrome";
            } else if (!TextUtils.isEmpty(getNativeBrowserPackageName())) {
                packageName = getNativeBrowserPackageName();
            }
        }
        launchSearchUrl(keyword, packageName);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package. That is caught, which
     * leaves packageInfo null and the result false.
     */
    private static boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = LauncherApp.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    // Returns the first system browser that handles http links, or null.
    private static String getNativeBrowserPackageName() {
        String packageName = null;
        PackageManager pm = LauncherApp.getInstance().getContext().getPackageManager();
        ApplicationInfo ai = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse("http://");
        intent.setData(uri);
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category. The order of
        // this list decides which system browser wins when several exist, because the loop stops
        // at the first one.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            try {
                // An app that vanishes between the query and this lookup throws and is skipped,
                // and the loop moves on to the next candidate.
                ai = pm.getApplicationInfo(info.activityInfo.packageName, 0);
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    packageName = ai.packageName;
                    Log.d(TAG, "getNativeBrowserPackageName: is system browser " + ai.packageName);
                    break;
                } else {
                    Log.d(TAG, "getNativeBrowserPackageName: " + ai.packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageName;
    }

    private static void launchSearchUrl(String keyword, String packageName) {
        // The encoded keyword is appended verbatim to the resource string, so the resource must
        // end exactly where the query text belongs. For example, a base ending in a query
        // parameter's "=" followed by "cat+food" yields that parameter set to cat+food.
        Uri webSearchBase = Uri.parse(LauncherApp.getInstance().getContext().getResources().getString(R.string.widget_search_uri));
        Uri webSearchUri = Uri.parse(webSearchBase + keyword);
        Intent webSearchIntent = new Intent(Intent.ACTION_VIEW, webSearchUri);
        // NEW_TASK is required because the application context, not an Activity, starts this
        // intent.
        webSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null package leaves the choice to the system's resolver.
        if (packageName != null) {
            webSearchIntent.setPackage(packageName);
        }
        ActivityLauncher.startActivitySafely(LauncherApp.getInstance().getContext(), webSearchIntent);
    }

    private static boolean hasThirdPartyDefaultBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        // With several browsers and no default chosen, resolution returns the system chooser,
        // whose package is "android", and that counts as no default. Any other package counts as a
        // default browser, including a preinstalled one.
        ResolveInfo resolveInfo = LauncherApp.getInstance().getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        Log.d(TAG, "startSearchByDefaultBrowser: default browser" + currentHomePackage);
        if ("android".equals(currentHomePackage)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Walks sections 0 to 5 in key order, adding up counts until it reaches the section that holds
     * pos, and returns that key with pos minus the items before it. Example: section 1 has count 3
     * and section 2 has count 4, and pos is 4. Section 1 covers positions 0 to 2, so prePos
     * becomes 3; section 2 covers 3 to 6, which gives index 1. A pos at or past the total returns
     * null.
     */
    private ItemPosition resolvePosition(int pos) {
        int prePos = 0;
        for (int i = 0; i < 6; ++i) {
            SearchResultList list = sections.get(i);
            if (list == null) {
                continue;
            }
            if (prePos + list.getCount() >= pos + 1) {
                int index = pos - prePos;
                Log.d(TAG, "getPosition : index=" + index + " position = " + pos);
                return new ItemPosition(i, index);
            }
            prePos = prePos + list.getCount();
        }
        return null;
    }

    /**
     * Clears the section's limited flag and rebinds every row, so counts and the header label are
     * recomputed. The header calls this when its button shows the "more" label.
     */
    private void collapseSection(int section) {
        sections.get(section).setLimited(false);
        notifyDataSetChanged();
    }

    /**
     * Sets the limited flag again and rebinds every row. The header calls this when its button
     * shows the fold label.
     */
    private void expandSection(int section) {
        sections.get(section).setLimited(true);
        notifyDataSetChanged();
    }

    /**
     * Base row holder. Its bind does nothing, so each subclass overrides it, and each subclass
     * click handler calls this onClick first to hide the soft keyboard of the search page's input
     * field.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(ItemPosition pos) {
        }

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            ActivityLauncher.hideSoftInput(imm, SearchPageAdapter.this.searchPage.findViewById(R.id.search_input));
        }
    }


    /**
     * Header row for a section: shows the title with an optional icon, plus a more/fold toggle
     * whose tag carries the section key.
     */
    public class TitleViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView moreButton;
        TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.search_title_name);
            moreButton = (TextView) view.findViewById(R.id.search_display_more);
            FontManager.applyFontToViews(searchPage.getContext(), (ViewGroup) view);

        }

        @Override
        public void bind(ItemPosition pos) {
            SearchResultList list = sections.get(pos.sectionIndex);
            SearchResult res = list.getItem(pos.itemIndex);
            if (res instanceof TitleResult) {
                TitleResult title = (TitleResult) res;

                // -1 marks a title with no icon. setBounds is needed because setCompoundDrawables,
                // unlike the WithIntrinsicBounds variant, draws with the drawable's current
                // bounds.
                if (title.iconRes != -1) {
                    Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(title.iconRes);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    titleView.setCompoundDrawables(drawable, null, null, null);
                }
                titleView.setText(title.title);


                // The toggle appears only when the section reports more items. INVISIBLE rather
                // than GONE keeps its space, so the header's layout stays the same either way.
                if (sections.get(pos.sectionIndex).hasMore()) {
                    moreButton.setVisibility(View.VISIBLE);
                    // An unlimited section gets the fold label and less icon, and a limited one
                    // gets the more label and icon. onClick later reads this label to decide which
                    // way to toggle.
                    if (!sections.get(pos.sectionIndex).isLimited()) {
                        moreButton.setText(LauncherApp.getInstance().getContext().getString(R.string.search_fold));
                        Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(R.drawable.search_ic_less);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        moreButton.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(R.drawable.search_ic_more);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        moreButton.setCompoundDrawables(null, null, drawable, null);
                        moreButton.setText(LauncherApp.getInstance().getContext().getString(R.string.search_more));
                    }
                    moreButton.setOnClickListener(this);
                    // The section key is boxed as an Integer tag and cast back to int in onClick.
                    moreButton.setTag(pos.sectionIndex);
                } else {
                    moreButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The direction is picked by comparing the button's current text with these two
            // localized labels, so bind must set exactly these resource strings.
            String sayMore = v.getContext().getString(R.string.search_more);
            String sayLess = v.getContext().getString(R.string.search_fold);
            String tab = null;
            if (v.getTag() != null) {
                if (((TextView) (v)).getText().equals(sayMore)) {
                    Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(R.drawable.search_ic_less);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    moreButton.setCompoundDrawables(null, null, drawable, null);
                    ((TextView) (v)).setText(sayLess);
                    // Tapping "more" clears the limit and reports "more". The rebind triggered by
                    // notifyDataSetChanged sets the label again from the flag.
                    collapseSection((int) v.getTag());
                    tab = "more";
                } else if (((TextView) (v)).getText().equals(sayLess)) {
                    Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(R.drawable.search_ic_more);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    moreButton.setCompoundDrawables(null, null, drawable, null);
                    expandSection((int) v.getTag());
                    ((TextView) (v)).setText(sayMore);
                    tab = "less";
                }
                // If the text matched neither label, tab stays null and the event is sent with a
                // null label.
                EventTracker.sendEvent("search_category", "search_click", tab);
            }
        }
    }

    /**
     * Contact row. It tags the whole row with the value from contact.email and both action icons
     * with the phone number, and one onClick routes taps on the row, the message icon and the
     * phone icon by view id.
     */
    public class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {
        LinearLayout contactContainer;
        ImageView contactIcon;
        TextView contactName;
        ImageView messageIcon;
        ImageView phoneIcon;
        View contactDivider;


        public ContactViewHolder(View view) {
            super(view);
            contactContainer = (LinearLayout) view.findViewById(R.id.search_listview_item_contact);
            contactIcon = (ImageView) view.findViewById(R.id.contacticon);
            // The icon gets new RelativeLayout params at the launcher icon size instead of the
            // shared LinearLayout params.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconLayoutParams.width, iconLayoutParams.height);
            contactIcon.setLayoutParams(layoutParams);
            contactName = (TextView) view.findViewById(R.id.contactname);
            messageIcon = (ImageView) view.findViewById(R.id.search_message_icon);
            phoneIcon = (ImageView) view.findViewById(R.id.search_phone_icon);
            contactDivider = view.findViewById(R.id.search_contact_divider);
            FontManager.applyFontToViews(searchPage.getContext(), (ViewGroup) view);

        }

        @Override
        public void bind(ItemPosition pos) {
            SearchResultList list = sections.get(pos.sectionIndex);
            SearchResult res = list.getItem(pos.itemIndex);
            if (res instanceof ContactResult) {
                ContactResult contact = (ContactResult) res;
                // Rows are recycled, so both branches set the image. A contact without a photo
                // shows the stock contact icon.
                if (contact.icon == null) {
                    contactIcon.setImageResource(R.drawable.search_contact_icon);
                } else {
                    contactIcon.setImageBitmap(contact.icon);
                }

                contactContainer.setTag(contact.email);
                messageIcon.setTag(contact.number);
                phoneIcon.setTag(contact.number);

                contactName.setText(contact.name);
                messageIcon.setOnClickListener(this);
                contactContainer.setOnClickListener(this);
                phoneIcon.setOnClickListener(this);
                // Hides the divider on the last entry of the section. Example: a title plus three
                // contacts gives count 4, so index 3 hides it. Otherwise a recycled holder that
                // had the divider hidden shows it again.
                if (pos.itemIndex == sections.get(pos.sectionIndex).getCount() - 1) {
                    contactDivider.setVisibility(View.INVISIBLE);
                } else {
                    if (!contactDivider.isShown()) {
                        contactDivider.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            String tab = null;
            if (v.getTag() != null) {
                switch (v.getId()) {
                    // The row's tag, taken from contact.email in bind, becomes the last path
                    // segment of the contacts content URI.
                    case R.id.search_listview_item_contact:
                        String email = (String) v.getTag();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("content://com.android.contacts/contacts/" + email));
                        ActivityLauncher.startActivitySafely(LauncherApp.getInstance().getContext(), intent);
                        tab = "contact";
                        break;
                    case R.id.search_message_icon:
                        // The smsto: URI opens a compose screen addressed to the number in the
                        // tag.
                        Uri smsToUri = Uri.parse(String.format("smsto:%s", (String) v.getTag()));
                        Intent intentSendTo = new Intent("android.intent.action.SENDTO", smsToUri);
                        intentSendTo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityLauncher.startActivitySafely(LauncherApp.getInstance().getContext(), intentSendTo);
                        tab = "message";
                        break;
                    case R.id.search_phone_icon:
                        // ACTION_CALL places the call directly and needs the CALL_PHONE runtime
                        // permission, which is checked against the clicked view's context.
                        Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", (String) v.getTag())));
                        intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (ActivityCompat.checkSelfPermission(v.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            ActivityLauncher.startActivitySafely(LauncherApp.getInstance().getContext(), intentCall);
                            tab = "contact";
                        } else {
                            // no call permission: nothing is launched or tracked
                            return;
                        }
                        break;
                }
                // Reached only when the id matched no case, and the event still reports it as
                // "contact".
                if (tab == null) {
                    tab = "contact";
                }
                EventTracker.sendEvent("search_category", "search_click", tab);

            }
        }
    }


    /**
     * Message row: shows the body, time and sender, and tags the row with the thread id for
     * onClick.
     */
    public class MessageViewHolder extends BaseViewHolder implements View.OnClickListener {
        LinearLayout messageContainer;
        TextView messageContent;
        TextView timeView;
        TextView numberView;
        View messageDivider;

        public MessageViewHolder(View view) {
            super(view);
            ImageView msgIcon = (ImageView) view.findViewById(R.id.message_icon_color);
            msgIcon.setLayoutParams(iconLayoutParams);
            messageContainer = (LinearLayout) view.findViewById(R.id.search_listview_item_message);

            messageContent = (TextView) view.findViewById(R.id.search_message_content);
            timeView = (TextView) view.findViewById(R.id.search_text_time);
            numberView = (TextView) view.findViewById(R.id.search_text_number);
            messageDivider = view.findViewById(R.id.search_message_divider);
            FontManager.applyFontToViews(searchPage.getContext(), (ViewGroup) view);
        }

        @Override
        public void bind(ItemPosition pos) {

            // resolvePosition builds only non-negative section keys, so this check holds for every
            // position it resolves.
            if (pos.sectionIndex >= 0) {
                SearchResultList list = sections.get(pos.sectionIndex);
                SearchResult res = list.getItem(pos.itemIndex);
                if (res instanceof MessageResult) {
                    MessageResult msg = (MessageResult) res;
                    messageContent.setText(msg.body);
                    timeView.setText(msg.timestamp);
                    numberView.setText(msg.sender);
                    messageContainer.setOnClickListener(this);
                    messageContainer.setTag(msg.threadId);
                    // Same last-in-section divider rule as the contact row.
                    if (pos.itemIndex == sections.get(pos.sectionIndex).getCount() - 1) {
                        messageDivider.setVisibility(View.INVISIBLE);
                    } else {
                        if (!messageDivider.isShown()) {
                            messageDivider.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }


        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Unlike the other rows, a tap here sends no analytics event.
            if (v.getId() == R.id.search_listview_item_message) {
                if (v.getTag() != null) {
                    Intent in = new Intent();
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.setAction(Intent.ACTION_VIEW);
                    // The tag holds the message's thread id, which is placed as the last path
                    // segment of the conversations URI.
                    in.setData(Uri.parse(String.format("content://mms-sms/conversations/%s", (String) v.getTag())));
                    ActivityLauncher.startActivitySafely(LauncherApp.getInstance().getContext(), in);
                }
            }
        }
    }

    /**
     * App row. It tags the row with the result's launch intent; a click dismisses the search page,
     * launches the intent and records the component among the recent apps.
     */
    public class AppViewHolder extends BaseViewHolder implements View.OnClickListener {
        LinearLayout appContainer;
        ImageView appIcon;
        TextView appName;
        View appDivider;

        public AppViewHolder(View view) {
            super(view);
            appContainer = (LinearLayout) view.findViewById(R.id.search_listview_item_app);
            appIcon = (ImageView) view.findViewById(R.id.app_image);
            appIcon.setLayoutParams(iconLayoutParams);
            appName = (TextView) view.findViewById(R.id.app_name);
            appDivider = view.findViewById(R.id.search_app_divider);
            FontManager.applyFontToViews(searchPage.getContext(), (ViewGroup) view);

        }

        // Keeps at most 8 recently launched apps, newest first.
        private void saveRecentApp(ComponentName componentName) {
            // The recent list is kept as one JSON string in preferences. Null or empty means
            // nothing is recorded yet, so a one-entry list is written.
            String recordAppList = LauncherPreference.getInstance().getRecordAppInfo();
            if (recordAppList == null || recordAppList.equals("")) {
                List<AppInfoModel> recordApps = new ArrayList<AppInfoModel>();
                AppInfoModel appInfoModel = new AppInfoModel();
                appInfoModel.componentName = componentName;
                appInfoModel.lastTime = System.currentTimeMillis();
                recordApps.add(appInfoModel);
                LauncherPreference.getInstance().setRecordAppInfo(JsonUtils.toJson(recordApps));
            } else {
                // The raw cast relies on JsonUtils returning an ArrayList for this List type
                // token.
                ArrayList<AppInfoModel> recordApps = (ArrayList) JsonUtils.fromJson(recordAppList, new TypeToken<List<AppInfoModel>>() {
                }.getType());
                boolean isHaveSame = false;
                for (int i = 0; i < recordApps.size(); i++) {
                    // Matches on short class name alone and ignores the package. When a match is
                    // found nothing is written, so that entry's lastTime and position stay as they
                    // were.
                    if (recordApps.get(i).componentName.getShortClassName().equals(componentName.getShortClassName())) {
                        isHaveSame = true;
                    }
                }

                if (!isHaveSame) {
                    // Example: a full list of 8 drops its oldest entry at index 7, then the new
                    // app goes in at index 0, leaving 8.
                    if (recordApps.size() == 8) {
                        recordApps.remove(7);
                    }
                    AppInfoModel appInfoModel = new AppInfoModel();
                    appInfoModel.componentName = componentName;
                    appInfoModel.lastTime = System.currentTimeMillis();
                    recordApps.add(0, appInfoModel);
                    LauncherPreference.getInstance().setRecordAppInfo(JsonUtils.toJson(recordApps));
                }


            }
        }

        @Override
        public void bind(ItemPosition pos) {
            SearchResultList list = sections.get(pos.sectionIndex);
            SearchResult res = list.getItem(pos.itemIndex);
            if (res instanceof AppResult) {
                AppResult app = (AppResult) res;
                // Each bind sets both icon and label, so a recycled row never shows the previous
                // app.
                appIcon.setImageBitmap(app.icon);
                appName.setText(app.label);

                appContainer.setOnClickListener(this);
                // The launch intent rides on the tag, so onClick needs no position lookup.
                appContainer.setTag(app.intent);
                if (pos.itemIndex == sections.get(pos.sectionIndex).getCount() - 1) {
                    appDivider.setVisibility(View.INVISIBLE);
                } else {
                    if (!appDivider.isShown()) {
                        appDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == R.id.search_listview_item_app) {
                if (v.getTag() != null) {
                    // The page is dismissed before launching. The component is read back from the
                    // same tag afterwards, and an intent without an explicit component is launched
                    // but not recorded.
                    SearchPageAdapter.this.searchPage.dismiss();
                    EventTracker.sendEvent("search_category", "search_click", "app");
                    ActivityLauncher.startActivitySafely(LauncherApp.getInstance().getContext(), (Intent) v.getTag());
                    ComponentName componentName = ((Intent) v.getTag()).getComponent();
                    if (componentName != null) {
                        saveRecentApp(componentName);
                    }


                }
            }
        }
    }


    /**
     * Web suggestion row: shows the query with the typed keywords highlighted. On click it saves
     * the text as a keyword and opens a web search for it.
     */
    public class WebSearchViewHolder extends BaseViewHolder implements View.OnClickListener {
        LinearLayout webContainer;
        TextView suggestTitle;
        ImageView suggestImage;
        View webDivider;

        public WebSearchViewHolder(View view) {
            super(view);
            webContainer = (LinearLayout) view.findViewById(R.id.search_listview_item_websearch);
            suggestTitle = (TextView) view.findViewById(R.id.websearch_suggest_title);
            suggestImage = (ImageView) view.findViewById(R.id.search_image);
            suggestImage.setLayoutParams(iconLayoutParams);
            suggestImage.setAlpha(0.9f);
            webDivider = view.findViewById(R.id.search_web_divider);

            FontManager.applyFontToViews(searchPage.getContext(), (ViewGroup) view);
        }

        @Override
        public void bind(ItemPosition pos) {
            SearchResultList list = sections.get(pos.sectionIndex);
            SearchResult res = list.getItem(pos.itemIndex);
            if (res instanceof WebResult) {
                WebResult web = (WebResult) res;
                // ActivityLauncher.highlightText does the highlighting, using the colour
                // 0xFF888888 and the page's current keywords.
                SpannableString str = ActivityLauncher.highlightText(0xFF888888, web.query, SearchPageAdapter.this.searchPage.getKeyWords(), true);

                suggestTitle.setText(str);
                webContainer.setOnClickListener(this);
                if (pos.itemIndex == sections.get(pos.sectionIndex).getCount() - 1) {
                    webDivider.setVisibility(View.INVISIBLE);
                } else {
                    if (!webDivider.isShown()) {
                        webDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == R.id.search_listview_item_websearch) {
                EventTracker.sendEvent("search_category", "search_click", "web");
                // The query is read back from the displayed text because this row sets no tag.
                // Trimming drops surrounding spaces before the text is saved and searched.
                String text = suggestTitle.getText().toString().trim();
                searchPage.saveKeyword(text);
                startWebSearch(text);
            }
        }
    }

    /**
     * Result of resolvePosition. sectionIndex is the section key (the result type) and itemIndex
     * the offset inside that section, where 0 is the title entry.
     */
    class ItemPosition {
        public int sectionIndex;
        public int itemIndex;

        public ItemPosition(int sectionIndex, int itemIndex) {
            this.sectionIndex = sectionIndex;
            this.itemIndex = itemIndex;
        }
    }
}
