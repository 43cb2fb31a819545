/*
 * Screen for one organization's members. start is the only way callers outside the class fill the
 * id extra, and the action bar gets the members title after BaseActivity has set the bar up.
 */
package cn.altalor.rce.kit.ui.contactx.organization;

import android.content.Context;
import android.content.Intent;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * The members of one organization (company or department), opened from a staff member's
 * department row.
 */
public class OrganizationMemberActivity extends BaseActivity {

    /**
     * Intent extra key for the organization id; it is private, so callers pass the id through
     * start.
     */
    private static final String ORGANIZATION_ID = "organization_id";

    public static void start(Context context, String organizationId) {
        context.startActivity(new Intent(context, OrganizationMemberActivity.class)
                .putExtra(ORGANIZATION_ID, organizationId));
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_organization_members_title);
    }
}
