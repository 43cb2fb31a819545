/*
 * Shows a staff member's profile as one or more detail pages, one per company the member belongs
 * to, paged by a ViewPager with a crumb tab strip above it when there are two or more companies.
 * onCreate reads the StaffInfo from the arguments, and onCreateView inflates the detail layout and
 * calls initCompanyDetailInfo. That method starts two async requests, the member's organization
 * entries per company and the friend relationship, and each callback counts down a shared
 * two-count latch through updateUI. Only the callback that brings the count to zero runs
 * updateCompanyDetail, which builds the pages, applies the friend-dependent buttons and sizes the
 * pager from the number of visible rows. A friend update reruns this whole flow with a fresh
 * latch, and staff info events refresh the name row of each built page.
 */
package cn.altalor.rce.kit.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.contactx.organization.OrganizationMemberActivity;
import cn.altalor.rce.kit.ui.utils.DateUtils;
import cn.altalor.rce.kit.ui.utils.SystemUtil;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.ui.widget.CustomViewPager;
import cn.altalor.rce.kit.ui.widget.ListItemTextView;
import cn.altalor.rce.kit.ui.widget.TabCrumbView;

import com.google.gson.Gson;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Inherits userId, name, myStaffInfo, the watermark flag and the shared buttons and layouts from
 * UserDetailBaseFragment, and fills its detailInfoLayout with the company pages.
 */
public class StaffDetailFragment extends UserDetailBaseFragment {

    private static final String TAG = "StaffDetailFragment";

    /**
     * The staff member of this page, read from the arguments in onCreate.
     */
    private StaffInfo staffInfo;
    /**
     * Keyed by company, each value holding the member's organization entries in that company;
     * replaced as a whole by the organization callback.
     */
    private HashMap<CompanyInfo, List<OrganizationMemberInfo>> map;
    /**
     * Page order: index i is pager page i and crumb node id i. Starts empty so the size checks
     * work before the organization callback replaces it.
     */
    private List<CompanyInfo> companyInfoList;
    ListItemTextView mulName;

    private View detailView;

    private Boolean isFriend;
    private String userWork;

    private String mData;

    /**
     * The info is stored in the arguments, where each page reads its own.
     */
    public static StaffDetailFragment newInstance(StaffInfo staffInfo) {
        Bundle args = new Bundle();
        StaffDetailFragment fragment = new StaffDetailFragment();
        args.putParcelable("staffInfo", staffInfo);
        RLog.e("staffInfo", new Gson().toJson(staffInfo));
        fragment.setArguments(args);
        return fragment;
    }

    public StaffDetailFragment() {
        companyInfoList = new ArrayList<>();
    }

    /**
     * Used only as a counter on the UI thread and never awaited; initCompanyDetailInfo creates a
     * new one on each call.
     */
    private CountDownLatch countDownLatch;
    private TabCrumbView tabCrumbView;
    private CustomViewPager multipleDetailInfoPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments, so newInstance is
        // the expected way to create it.
        staffInfo = requireArguments().getParcelable("staffInfo");
        // Needed for onEventMainThread to receive staff info events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The detail view has to exist before initCompanyDetailInfo runs, because its callbacks
        // look up the pager and crumb views inside it.
        detailView = LayoutInflater.from(getActivity()).inflate(R.layout.rce_fragment_company_info_detail, null);
        detailInfoLayout.addView(detailView);
        initCompanyDetailInfo(staffInfo);

        LinearLayout sendMessageLayout = view.findViewById(R.id.rce_send_message_ll);
        LinearLayout profileVideoLayout = view.findViewById(R.id.rce_profile_video_ll);
        LinearLayout profilePhoneLayout = view.findViewById(R.id.rce_profile_phone_ll);
        // The three contact layouts are only ever made visible here, so a viewer who fails the
        // mailbox check keeps whatever visibility the layout gives them.
        FriendTask.getInstance().isFriend(staffInfo.getUserId(), new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean friend) {
                isFriend = friend;
                if (friend) {
                    sendMessageLayout.setVisibility(View.VISIBLE);
                    profileVideoLayout.setVisibility(View.VISIBLE);
                    profilePhoneLayout.setVisibility(View.VISIBLE);
                } else {
                    // Non-friends get the contact actions unless the viewer has a student mailbox
                    String myEmail = myStaffInfo.getEmail();
                    // A null mailbox is treated like any mailbox without the marker, so the
                    // actions are shown.
                    if (myEmail == null || !myEmail.contains("stu.school.example")) {
                        sendMessageLayout.setVisibility(View.VISIBLE);
                        profileVideoLayout.setVisibility(View.VISIBLE);
                        profilePhoneLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return view;
    }


    /**
     * Builds the crumb strip: the first company becomes the root piece and each further company is
     * added after it. Every node carries its list index, so tapping a piece moves the pager to the
     * page with the same index. Called only when there are two or more companies.
     */
    private void initMultipleCompanyTabView() {
        tabCrumbView = detailView.findViewById(R.id.tab_crumb_view);
        if (isOpenWaterMark) {
            tabCrumbView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        tabCrumbView.setVisibility(View.VISIBLE);
        if (companyInfoList != null) {
            for (int i = 0; i < companyInfoList.size(); i++) {
                if (i == 0) {
                    TabCrumbView.CrumbNode crumbNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.setRootPiece(companyInfoList.get(i).getName(), crumbNode);
                } else {
                    TabCrumbView.CrumbNode crumbNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.addPiece(companyInfoList.get(i).getName(), crumbNode);
                }
            }
        }
        tabCrumbView.setOnPieceClickListener(new TabCrumbView.OnPieceClickListener() {
            @Override
            public void onPieceClick(Object nodeData) {
                TabCrumbView.CrumbNode crumbNode = (TabCrumbView.CrumbNode) nodeData;
                // Jumps without animation; onPageSelected then restyles the crumbs and resizes the
                // pager for the new page.
                multipleDetailInfoPager.setCurrentItem(crumbNode.id, false);
            }
        });
        // Matches the setCurrentItem(0) that updateCompanyDetail applies afterwards.
        setSelectedTabCrumbView(0);
    }

    /**
     * Assumes each piece view is a ViewGroup whose first child is the marker and whose second
     * child is the TextView. For example, with three companies and selectedId 1, piece 1 gets the
     * primary color and fake bold text, and pieces 0 and 2 get the gray unselected style.
     */
    private void setSelectedTabCrumbView(int selectedId) {
        if (companyInfoList != null) {
            for (int i = 0; i < companyInfoList.size(); i++) {
                ViewGroup viewGroup = (ViewGroup) tabCrumbView.getPieceView(i);
                View v = viewGroup.getChildAt(0);
                TextView textView = (TextView) viewGroup.getChildAt(1);
                TextPaint paint = textView.getPaint();
                if (i == selectedId) {
                    v.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    textView.setTextColor(getResources().getColor(R.color.color_normal_text));
                    paint.setFakeBoldText(true);
                } else {
                    v.setBackgroundColor(getResources().getColor(R.color.rce_tab_crumb_unselected_point_color));
                    textView.setTextColor(getResources().getColor(R.color.color_gray_text));
                    paint.setFakeBoldText(false);
                }
            }
        }
    }

    /**
     * Two or more companies means a tab strip and no company row on the page; exactly one company
     * shows its name on the page instead.
     */
    private boolean isMultipleCompany() {
        return companyInfoList != null && companyInfoList.size() > 1;
    }

    /**
     * Runs from onCreateView and again from updateFriendInfo. Each run needs both callbacks below
     * to arrive before the pages are rebuilt.
     */
    private void initCompanyDetailInfo(StaffInfo staffInfo) {
        if (staffInfo != null) {
            initName(staffInfo);

            // Two counts, one for each of the two callbacks below.
            countDownLatch = new CountDownLatch(2);
            // Looks up by the inherited userId, not by staffInfo.getUserId().
            OrganizationTask.getInstance().getOrganizationInfoWithCompany(userId, new SimpleResultCallback<HashMap<CompanyInfo, List<OrganizationMemberInfo>>>() {
                @Override
                public void onSuccessOnUiThread(HashMap<CompanyInfo, List<OrganizationMemberInfo>> companyListHashMap) {
                    map = companyListHashMap;
                    // HashMap key order is not defined, so the main company is moved to the front
                    // explicitly.
                    companyInfoList = new ArrayList<>(map.keySet());
                    if (isMultipleCompany()) {
                        moveMainCompanyToFirst(companyInfoList);
                    }
                    updateUI();
                }
            });
            FriendTask.getInstance().getFriendRelationShip(userId, new SimpleResultCallback<FriendRelationship>() {
                @Override
                public void onSuccessOnUiThread(FriendRelationship friendRelationship) {
                    StaffDetailFragment.this.friendRelationship = friendRelationship;
                    // This is the latch's second count. When userId is empty it never arrives, so
                    // the detail pages are never built.
                    if (!TextUtils.isEmpty(userId)) {
                        updateUI();
                    }
                }
            });
        }
    }


    /**
     * The alias wins over the real name whenever it is non-empty.
     */
    private void initName(StaffInfo staffInfo) {
        showName.setText(TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias());
        initStarContactInfo();
    }

    /**
     * Both callers run on the UI thread, so the countdown and the check cannot interleave, and the
     * build happens on whichever callback arrives last.
     */
    private void updateUI() {
        countDownLatch.countDown();
        if (countDownLatch.getCount() == 0) {
            updateCompanyDetail();
        }
    }

    /**
     * Moves the company whose id equals the member's companyId to the front. For example, [B, A,
     * C] with main company A gives index 1, and the list becomes [A, B, C]. If no id matches,
     * index stays 0 and the list is left as it is.
     */
    private void moveMainCompanyToFirst(List<CompanyInfo> companyInfos) {
        int index = 0;
        for (int i = 0; i < companyInfos.size(); i++) {
            if (staffInfo.getCompanyId().equals(companyInfos.get(i).getId())) {
                index = i;
                break;
            }
        }
        if (index != 0) {
            CompanyInfo companyInfo = companyInfos.get(index);
            companyInfos.remove(index);
            companyInfos.add(0, companyInfo);
        }
    }

    private List<ViewGroup> viewContainer = new ArrayList<>();

    /**
     * Builds every page from companyInfoList and map, then installs them in the pager. It relies
     * on friendRelationship being set, which holds once the latch reaches zero.
     */
    private void updateCompanyDetail() {
        // The callbacks can arrive after the fragment has left its activity (the user went back);
        // the crumbs and pages need its resources, so nothing is built then.
        if (getActivity() == null) {
            return;
        }
        // A rebuild (after a friend event) replaces the pages rather than adding to them.
        viewContainer.clear();
        // Looked up on each build; resizeViewPager and the page listener use this field, so it
        // stays null until the first build.
        multipleDetailInfoPager = detailView.findViewById(R.id.multipleDetailInfo);
        if (isMultipleCompany()) {
            initMultipleCompanyTabView();
        }
        // Runs before any page exists, so it only touches the inherited buttons and the option
        // menu.
        updateUiWithFriendRelation();
        if (companyInfoList == null || companyInfoList.size() == 0) {
            // With no company, a single page is built without company, department or divider.
            ViewGroup itemContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info_fragment, null);
            // The enterprise row is hidden on this no-company page, so the name of any company is
            // never shown here.
            ListItemTextView liv_company = itemContainer.findViewById(R.id.liv_enterprise_name);
            if (isOpenWaterMark) {
                itemContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                LinearLayout layout_user_detail_info = itemContainer.findViewById(R.id.layout_user_detail_info);
                layout_user_detail_info.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                liv_company.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            liv_company.setVisibility(View.GONE);
            viewContainer.add(itemContainer);
            LinearLayout departInfoLayout = itemContainer.findViewById(R.id.layout_department_Info);
            departInfoLayout.setVisibility(View.GONE);
            View divider = itemContainer.findViewById(R.id.detail_divider);
            divider.setVisibility(View.GONE);
            updateStaffUI(itemContainer);
        } else {
            for (int i = 0; i < companyInfoList.size(); i++) {
                // Skips the remaining pages if the activity goes away partway through the loop,
                // leaving fewer pages than companies.
                if (getActivity() == null) {
                    continue;
                }
                ViewGroup itemContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info_fragment, null);
                ListItemTextView liv_company = itemContainer.findViewById(R.id.liv_enterprise_name);
                if (isOpenWaterMark) {
                    itemContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    LinearLayout layout_user_detail_info = itemContainer.findViewById(R.id.layout_user_detail_info);
                    layout_user_detail_info.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    liv_company.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                }
                // With exactly one company its name fills the page's enterprise row, provided the
                // name is non-empty.
                if (isMultipleCompany()) {
                    liv_company.setVisibility(View.GONE);
                } else {
                    liv_company.setVisibility(View.VISIBLE);
                    CompanyInfo companyInfo = companyInfoList.get(0);
                    if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getName())) {
                        liv_company.setTitle(companyInfo.getName());
                    }
                }
                viewContainer.add(itemContainer);

                // The lookup works because the keys in companyInfoList are the same instances
                // taken from map.keySet().
                List<OrganizationMemberInfo> organizationMemberInfos = map.get(companyInfoList.get(i));
                // A company with no organization entries gets no department rows.
                if (organizationMemberInfos != null && organizationMemberInfos.size() > 0) {
                    initDepartmentView(organizationMemberInfos, companyInfoList.get(i), itemContainer, i);
                }

                View divider = itemContainer.findViewById(R.id.detail_divider);
                divider.setVisibility(View.GONE);
                updateStaffUI(itemContainer);
            }

        }

        multipleDetailInfoPager.setVisibility(View.VISIBLE);
        // The adapter is set again on each build so the pager re-reads the page count.
        multipleDetailInfoPager.setAdapter(mPagerAdapter);
        // Without this, each rebuild would stack another listener.
        multipleDetailInfoPager.clearOnPageChangeListeners();
        multipleDetailInfoPager.addOnPageChangeListener(new PageChangeListener());
        multipleDetailInfoPager.setCurrentItem(0, false);
        // dynamic calculation of ViewPager height
        resizeViewPager();
    }

    /**
     * Changing the superior row's visibility changes how many rows page 0 shows, so the pager
     * height is recomputed.
     */
    @Override
    protected void setSuperiorVisibility(boolean pathEmpty, View view) {
        super.setSuperiorVisibility(pathEmpty, view);
        resizeViewPager();
    }

    /**
     * Height is the number of rows on page 0 times the 45 dimension; for example 5 visible rows
     * plus 2 department rows gives 7 times that size. Other pages are measured in onPageSelected.
     * The guards cover calls from the base class before any build or after detach.
     */
    private void resizeViewPager() {
        if (multipleDetailInfoPager != null && isAdded() && getActivity() != null) {
            int viewCount = getViewCount(0);
            int height = (int) (viewCount * getResources().getDimension(R.dimen.rce_dimen_size_45));
            multipleDetailInfoPager.setCurrentPositionHeight(height);
        }
    }

    /**
     * Adds one 48-dimension row per organization entry to the page's department layout; each row's
     * label comes from updateDepartmentInfo.
     */
    private void initDepartmentView(final List<OrganizationMemberInfo> organizationMemberInfos, CompanyInfo companyInfo, View itemContainner, int index) {
        LinearLayout departmentInfoLayout = itemContainner.findViewById(R.id.layout_department_Info);
        for (int i = 0; i < organizationMemberInfos.size(); i++) {
            View departmentItemView = getLayoutInflater().inflate(R.layout.rce_text_muti_company_list_item, null);
            TextView detail = departmentItemView.findViewById(R.id.detail);
            departmentInfoLayout.addView(departmentItemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.rce_dimen_size_48)));
            if (isOpenWaterMark) {
                departmentItemView.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            // When opened from a search selection, the rows are inert: no arrow, and the text is
            // moved to the right edge with a small margin.
            if (isFromSearchSelect()) {
                departmentItemView.setClickable(false);
                departmentItemView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) detail.getLayoutParams();
                textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textParams.rightMargin = (int) getResources().getDimension(R.dimen.rce_dimen_size_5);
            }
            // The last row's divider is hidden when a duty is present.
            if (i == organizationMemberInfos.size() - 1 && !TextUtils.isEmpty(staffInfo.getDuty())) {
                View divider = departmentItemView.findViewById(R.id.divider);
                divider.setVisibility(View.GONE);
            }
            final int position = i;
            departmentItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the member list of the last unit in the path. An empty or null path
                    // makes the tap do nothing.
                    List<OrganizationPathInfo> path = organizationMemberInfos.get(position).getPath();
                    if (path != null && path.size() > 0) {
                        String id = path.get(path.size() - 1).getId();
                        OrganizationMemberActivity.start(getActivity(), id);
                    }
                }
            });
            updateDepartmentInfo(departmentItemView, organizationMemberInfos.get(i), companyInfo);
        }
    }


    /**
     * Updates the chat button and the option menu according to the friend relationship.
     */
    private void updateUiWithFriendRelation() {
        // Outcomes: from the friend request list with no friendship, yourself hides the friend
        // button and anyone else gets the request view. Otherwise chat is allowed: yourself hides
        // chat, friends show it, and staff show it when a mobile or staff number exists, unless a
        // non-executive views an executive. Other user types get the request view.
        boolean isMyself = userId.equals(myStaffInfo.getUserId());
        boolean showChatItem = false;

        if (isFromFriendRequestList() && !getFriendRelationship().isFriend()) {
            if (isMyself) {
                btFriend.setVisibility(View.GONE);
            } else {
                // A null status counts as not invited.
                initFriendRequestView(getFriendRelationship().getStatus() == null ? false : getFriendRelationship().getStatus().equals(FriendStatus.INVITED));
            }
        } else {
            showChatItem = true;
            if (isMyself) {
                llChatButton.setVisibility(View.GONE);
            } else {
                if (getFriendRelationship().isFriend()) {
                    llChatButton.setVisibility(View.VISIBLE);
                } else if (UserType.STAFF.equals(staffInfo.getUserType())) {
                    if (!TextUtils.isEmpty(staffInfo.getMobile()) || !TextUtils.isEmpty(staffInfo.getStaffNo())) {
                        llChatButton.setVisibility(View.VISIBLE);
                    }
                    if (!myStaffInfo.isExecutive() && staffInfo.isExecutive()) {
                        llChatButton.setVisibility(View.GONE);
                    }
                } else {
                    initFriendRequestView(getFriendRelationship().getStatus() == null ? false : getFriendRelationship().getStatus().equals(FriendStatus.INVITED));
                }
            }
        }
        // A search selection overrides everything above: no chat, no moments, no option menu.
        if (isFromSearchSelect()) {
            llChatButton.setVisibility(View.GONE);
            momentLayout.setVisibility(View.GONE);
            showChatItem = false;
        }
        if (optionShowObserver != null) {
            // Without both a mobile and a staff number the menu stays hidden; for example, an
            // empty mobile and an empty staffNo give false even when chat is allowed.
            boolean isShow = (TextUtils.isEmpty(staffInfo.getMobile()) && TextUtils.isEmpty(staffInfo.getStaffNo())) ? false : showChatItem;
            optionShowObserver.showOption(isShow);
        }
    }


    /**
     * Fills one page's rows from staffInfo, so every page shows the same personal data; only the
     * department rows differ per company.
     */
    private void updateStaffUI(View itemContainner) {
        // mulName is reassigned for every page, so it ends up pointing at the last page built.
        // onEventMainThread refreshes the name row of every page in viewContainer.
        mulName = itemContainner.findViewById(R.id.liv_name);
        ListItemTextView number = itemContainner.findViewById(R.id.liv_staff_number);
        ListItemTextView cellPhone = itemContainner.findViewById(R.id.liv_cellphone);
        ListItemTextView tel = itemContainner.findViewById(R.id.liv_phone);
        ListItemTextView email = itemContainner.findViewById(R.id.liv_email);
        ListItemTextView entryTime = itemContainner.findViewById(R.id.liv_entry_time);
        ListItemTextView department = itemContainner.findViewById(R.id.liv_depart);
        ListItemTextView position = itemContainner.findViewById(R.id.liv_post);
        if (isOpenWaterMark) {
            mulName.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            number.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            cellPhone.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            tel.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            email.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            position.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            department.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            entryTime.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }

        // name is the inherited field, which onEventMainThread also updates.
        mulName.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        mulName.setDetail(TextUtils.isEmpty(name) ? "-" : name);
        boolean mobileVisible = false;
        if (!TextUtils.isEmpty(staffInfo.getMobile())) {
            // The mobile row needs a number, plus either the privacy feature flag or cached mobile
            // access.
            if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_PRIVACY) || CacheTask.getInstance().getMobileAccess()) {
                mobileVisible = true;
            }
        }
        cellPhone.setVisibility(mobileVisible ? View.VISIBLE : View.GONE);
        itemContainner.findViewById(R.id.view_divider_phone).setVisibility(mobileVisible ? View.VISIBLE : View.GONE);
        if (mobileVisible) {
            // When IAM.granted returns false for the executive and friend flags, a masked value is
            // shown and no call action is attached.
            if (!IAM.granted(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
                cellPhone.setDetail("***********");
            } else {
                initCellPhoneAction(itemContainner);
                cellPhone.setDetail(TextUtils.isEmpty(staffInfo.getMobile()) ? "-" : staffInfo.getMobile());
            }
        } else {
            cellPhone.setVisibility(View.GONE);
            itemContainner.findViewById(R.id.view_divider_phone).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(staffInfo.getTel())) {
            tel.setVisibility(View.VISIBLE);
            itemContainner.findViewById(R.id.view_divider_tel).setVisibility(View.VISIBLE);
            // The desk phone uses the same IAM.granted check as the mobile; a tap dials the number
            // only when it is granted.
            if (!IAM.granted(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
                tel.setDetail("********");
            } else {
                tel.setDetail(staffInfo.getTel());
                tel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial(staffInfo.getTel());
                    }
                });
            }
        } else {
            tel.setVisibility(View.GONE);
            itemContainner.findViewById(R.id.view_divider_tel).setVisibility(View.GONE);
        }
        itemContainner.findViewById(R.id.view_divider_email).setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
        email.setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
        email.setDetail(TextUtils.isEmpty(staffInfo.getEmail()) ? "-" : staffInfo.getEmail());
        // A tap opens a mailto intent if some activity can handle it, checked through
        // Utils.checkIntent, and otherwise shows a toast.
        if (!TextUtils.isEmpty(staffInfo.getEmail())) {
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(staffInfo.getEmail())) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + staffInfo.getEmail()));
                        boolean checkResult = Utils.checkIntent(getActivity(), intent);
                        if (checkResult) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.rce_not_found_email), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        position.setDetail(TextUtils.isEmpty(staffInfo.getDuty()) ? "-" : staffInfo.getDuty());
        itemContainner.findViewById(R.id.view_divider_post).setVisibility(TextUtils.isEmpty(staffInfo.getDuty()) ? View.GONE : View.VISIBLE);
        // With the organization structure feature off, these five rows are hidden regardless of
        // what was set above.
        boolean orgStructureFeature = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE);
        if (!orgStructureFeature) {
            itemContainner.findViewById(R.id.liv_enterprise_name).setVisibility(View.GONE);
            itemContainner.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
            itemContainner.findViewById(R.id.liv_superior).setVisibility(View.GONE);
            itemContainner.findViewById(R.id.liv_post).setVisibility(View.GONE);
            itemContainner.findViewById(R.id.liv_entry_time).setVisibility(View.GONE);
        }

        String staffNo = staffInfo.getStaffNo();
        itemContainner.findViewById(R.id.view_divider_staff_number).setVisibility(TextUtils.isEmpty(staffNo) ? View.GONE : View.VISIBLE);
        number.setVisibility(TextUtils.isEmpty(staffNo) ? View.GONE : View.VISIBLE);
        number.setDetail(TextUtils.isEmpty(staffNo) ? "-" : staffNo);

        // extra is parsed as JSON: hireDt is a long formatted as yyyy.MM.dd, and depart_names is
        // shown on up to two lines. With an empty extra, neither row is touched. A parse failure
        // hides only the entry time row.
        if (!TextUtils.isEmpty(staffInfo.getExtra())) {
            try {
                JSONObject jsonObject = new JSONObject(staffInfo.getExtra());
                if (jsonObject.has("hireDt")) {
                    entryTime.setDetail(DateUtils.formatDate(jsonObject.optLong("hireDt"), "yyyy.MM.dd"));
                    entryTime.setVisibility(View.VISIBLE);
                } else {
                    entryTime.setVisibility(View.GONE);
                }
                if (jsonObject.has("depart_names")) {
                    department.getDetailTextView().setMaxLines(2);
                    department.getDetailTextView().setSingleLine(false);
                    // The text size is the result of px2dp applied to 40 px.
                    department.getDetailTextView().setTextSize(SystemUtil.px2dp(getContext(), 40.0F));
                    department.setDetail(jsonObject.optString("depart_names"));
                    department.setVisibility(TextUtils.isEmpty(jsonObject.optString("depart_names")) ? View.GONE : View.VISIBLE);
                } else {
                    department.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                entryTime.setVisibility(View.GONE);
            }
        }
        // The superior row is filled by the base class from the supervisor id.
        updateManagerInfo(staffInfo.getSupervisorId(), itemContainner);
    }


    /**
     * Builds one department label. An empty path gives the company name. A one-node path matching
     * the company gives that node's name. For [root, sub, deptA, deptB] with sub a normal company,
     * an independent sub gives "deptB" and a non-independent one gives "sub - deptB". [root, sub]
     * alone gives "sub". If the second node is not a company, the label is the last name.
     */
    private void updateDepartmentInfo(View departmentView, OrganizationMemberInfo organizationMemberInfo, CompanyInfo companyInfo) {
        TextView detail = departmentView.findViewById(R.id.detail);
        List<OrganizationPathInfo> path = organizationMemberInfo.getPath();
        if (path == null || path.size() <= 0) {
            if (companyInfo != null)
                detail.setText(companyInfo.getName());
            return;
        }
        String info = "";
        if (path.size() == 1 && path.get(0).getId().equals(companyInfo.getId())) {
            info = path.get(path.size() - 1).getName();
        } else if (path.size() > 1) {
            // 员工在子公司
            if (path.get(1).getType() == OrganizationType.NORMAL_COMPANY) {
                // 员工直属于子公司
                if (path.size() == 2) {
                    info = path.get(1).getName();
                } else {
                    // 是否是独立子公司
                    CompanyInfo subCompanyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(organizationMemberInfo.getPath().get(1).getId());
                    if (subCompanyInfo != null && subCompanyInfo.getCompanyType() == CompanyType.INDEPENDENT) {
                        info = path.get(organizationMemberInfo.getPath().size() - 1).getName();
                    } else {
                        // 非独立子公司取二级部门
                        info = path.get(1).getName() + " - " + path.get(organizationMemberInfo.getPath().size() - 1).getName();
                    }
                }
            } else {
                info = path.get(path.size() - 1).getName();
            }
        }
        detail.setText(info);
    }

    /**
     * Counts the visible ListItemTextView children of the page's info layout, plus every
     * department row whatever its visibility. For example, 4 visible rows and 2 departments give
     * 6. Returns 0 before any page is built.
     */
    private int getViewCount(int position) {
        int resultCount = 0;
        if (viewContainer.size() == 0) {
            return resultCount;
        }
        ViewGroup infoLinearLayout = viewContainer.get(position).findViewById(R.id.layout_user_detail_info);
        int count = 0;
        for (int i = 0; i < infoLinearLayout.getChildCount(); i++) {
            View child = infoLinearLayout.getChildAt(i);
            if (child instanceof ListItemTextView && child.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        ViewGroup departmentLinearLayout = viewContainer.get(position).findViewById(R.id.layout_department_Info);
        int departmentCount = departmentLinearLayout.getChildCount();
        resultCount = count + departmentCount;
        return resultCount;
    }

    /**
     * For the matching user, a visitor viewer copies the friend's tel into the mobile and the
     * friend request UI is hidden. Either way the flow is rerun and the pages are rebuilt once
     * both requests return.
     */
    @Override
    protected void updateFriendInfo(FriendInfo friendInfo) {
        if (userId.equals(friendInfo.getId())) {
            if (UserType.VISITOR.equals(myStaffInfo.getUserType())) {
                staffInfo.setMobile(friendInfo.getTel());
            }
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
        }
        initCompanyDetailInfo(staffInfo);
    }

    /**
     * Each view is null-checked because this may be called before onCreateView has run.
     */
    public void hideView() {
        if (llChatButton != null) {
            llChatButton.setVisibility(View.GONE);
        }
        if (detailView != null) {
            detailView.setVisibility(View.GONE);
        }
        if (momentLayout != null) {
            momentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Keeps the crumb highlight, the crumb scroll position and the pager height in step with the
     * shown page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setSelectedTabCrumbView(position);
            tabCrumbView.scrollToChildByPosition(position);
            // Each page can have a different number of visible rows, so the height is recomputed
            // for the newly selected page.
            multipleDetailInfoPager.setCurrentPositionHeight((int) (getViewCount(position) * getResources().getDimension(R.dimen.rce_dimen_size_45)));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Serves the prebuilt pages from viewContainer: instantiateItem adds the stored view and
     * returns it as its key, which is why isViewFromObject compares by identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewContainer.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewContainer.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewContainer.get(position));
            return viewContainer.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result, POSITION_UNCHANGED, does not refresh existing pages, so
            // updateCompanyDetail sets the adapter again instead.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Refreshes the shown name when the staff info changes.
     *
     * @param staffInfoUpdateEvent
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent staffInfoUpdateEvent) {
        // This local shadows the field, so the field staffInfo keeps its old data; only the name
        // rows and the inherited name change.
        StaffInfo staffInfo = staffInfoUpdateEvent.getStaffInfo();
        for (ViewGroup page : viewContainer) {
            ((ListItemTextView) page.findViewById(R.id.liv_name)).setDetail(staffInfo.getName());
        }
        // Stored so that later page builds show the new name too.
        name = staffInfo.getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
