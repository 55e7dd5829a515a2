/*
 * Lists the extra permissions named in the run configuration, each row showing a description and a
 * setting button that opens system settings. onCreate reads the configuration, builds one item per
 * permission name in list order, adds a header and attaches the adapter. Row clicks map the row
 * position back into extraPermissions by index, so the items and the name list must stay in the
 * same order. The "PUSH" entry opens the app's notification settings; every other entry, and a
 * failed notification-settings launch, goes to the app details screen, which in turn falls back to
 * the general settings screen.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.LayoutIds;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.ArrayList;
import java.util.List;

public class PermissionSetActivity extends Activity {
    /**
     * Holds only the text shown in a row; the permission name stays in extraPermissions at the
     * same index.
     */
    private static class PermissionItem
    {
        String  description;
    }

    private class PermissionAdapter  extends ArrayAdapter<PermissionItem> {

        private final LayoutInflater inflater;

        public PermissionAdapter(Context context, List<PermissionItem> permissionItems) {
            // The super constructor gets the row layout, but getView inflates rows itself through
            // the inflater below.
            super(context, TR.layout.gg_permission_item);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addAll(permissionItems);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag,
            // while a reused row takes the cached holder.
            ViewHolder viewHolder = null;
            View row = convertView;
            if (row == null) {
                row = inflater.inflate(TR.layout.gg_permission_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = row.findViewById(TR.id.gg_permission_name);
                viewHolder.settingView = row.findViewById(TR.id.gg_permission_setting);
                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)row.getTag();
            }

            final PermissionItem pi = this.getItem(position);


            viewHolder.nameView.setText(pi.description);
            // The listener is replaced on each bind so a recycled row acts on its current
            // position, not the one it was first built for.
            viewHolder.settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position indexes the adapter's own items, which match extraPermissions one
                    // to one; the list header does not shift it.
                    if (extraPermissions.get(position).equals("PUSH"))
                    {
                        try
                        {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);

                            intent.putExtra("app_package", getPackageName());
                            intent.putExtra("app_uid", getApplicationInfo().uid);
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            // If the notification settings screen cannot be started, for example
                            // when no activity handles the action, the app details screen is tried
                            // instead.
                            openAppSettings();
                            Debug.d("PermissionSetActivity", "Exception = " + e);
                        }
                    }
                    else {
                        openAppSettings();
                    }

                }
            });


            return row;
        }


    }

    private static class ViewHolder {
        TextView nameView;
        TextView settingView;
    }


    /**
     * Permission names from the run configuration; set in onCreate and read by index in row click
     * handlers.
     */
    private List<String> extraPermissions;
    private void openAppSettings()
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
        catch (Exception e)
        {
            // Fallback when the app details screen cannot be opened; an exception from this second
            // start propagates to the caller.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
            Debug.d("PermissionSetActivity", "Exception = " + e);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.gg_permission_set);

        GalvolinRunConfig galvolinRunConfig = GalvolinRunConfig.initFromXML(this);
        extraPermissions = galvolinRunConfig.getExtraPermissionList();
        List<PermissionItem>    permissionItemList = new ArrayList<PermissionItem>();

        for (int i = 0; i < extraPermissions.size(); i ++)
        {
            PermissionItem item = new PermissionItem();
            // Each description is looked up by the entry's name, in list order.
            item.description = galvolinRunConfig.getExtraPermission(extraPermissions.get(i));
            permissionItemList.add(item);
        }

        ListView list = findViewById(TR.id.gg_list_permission);
        View header = View.inflate(this, LayoutIds.gg_permission_header, null);
        // The header is added before setAdapter, so the list wraps the adapter and shows the
        // header above the rows.
        list.addHeaderView(header);

        list.setAdapter(new PermissionAdapter(PermissionSetActivity.this, permissionItemList));


        ImageView returnButton = findViewById(TR.id.gg_permission_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
