/*
 * Lets the user pick which launcher entry point of the app is enabled, so the home-screen icon and
 * label change. The shared list `logoData` holds one entry per launcher component and a `used`
 * flag per entry. On open, `onCreate` sets the flags from the package manager's current component
 * states and shows them in a three-column grid. Tapping a radio button switches components at once
 * and refreshes the grid, and the done button applies the flags again before a dialog closes the
 * screen.
 */
package com.solveno.im.ui.user

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.SolvenoApplication
import com.solveno.im.R
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.login.H5Activity
import com.solveno.im.utils.GsMangerUtils

class ChangeLogoActivity : BaseActivity() {

    /**
     * A plain class, not a data class, so `==` between two items compares references. `used` is
     * changed in place by the adapter and by `onCreate`.
     */
    class LogoItem(
        val componetName: String,
        val icon: Int,
        val label: String,
        var used: Boolean
    )


    inner class ChangeLogoAdapter : RecyclerView.Adapter<ChangeLogoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeLogoViewHolder {
            // Inflates the row layout for one grid cell; each cell shows one `LogoItem`.
            return ChangeLogoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.change_logo_list_item, null))
        }

        override fun getItemCount(): Int {
            return logoData.size
        }

        override fun onBindViewHolder(holder: ChangeLogoViewHolder, position: Int) {
            holder.update(logoData[position])
        }

    }

    inner class ChangeLogoViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs on every bind, so it sets a new click listener each time instead of stacking
         * listeners.
         */
        fun update(logoItem: LogoItem) {
            itemView.findViewById<ImageView>(R.id.logo).setImageResource(logoItem.icon)
            itemView.findViewById<TextView>(R.id.label).text = logoItem.label
            itemView.findViewById<RadioButton>(R.id.usedButton).isChecked = logoItem.used
            // A tap enables only the tapped item's component and disables all the others, then
            // sets the `used` flags to match.
            itemView.findViewById<RadioButton>(R.id.usedButton).setOnClickListener {
                logoData.forEach {
                    // Identity check, so exactly one item, the tapped one, ends up with `used`
                    // true.
                    if (it == logoItem) {
                        // `DONT_KILL_APP` keeps the app's process running while the component
                        // state changes.
                        packageManager.setComponentEnabledSetting(ComponentName(baseContext, it.componetName), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        it.used = true
                    } else {
                        packageManager.setComponentEnabledSetting(ComponentName(baseContext, it.componetName), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        it.used = false
                    }
                }
                // Rebinds every cell so the previously checked radio button is cleared.
                adapter.notifyDataSetChanged()
            }
        }
    }

    val adapter = ChangeLogoAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_logo)
        GsMangerUtils.onEvent(GsMangerUtils.VIEW_CHANGE_LOGO)
        findViewById<RecyclerView>(R.id.changeLogo).adapter = adapter
        // Three columns, so the nine entries fill three rows.
        findViewById<RecyclerView>(R.id.changeLogo).layoutManager = GridLayoutManager(this, 3)

        // The flags come from the live component states, not from the defaults in the list. On a
        // fresh install no state has been set, so every entry reports DEFAULT, and the first entry
        // in the list is chosen. If nothing matches, `needActivity` is null and every flag is
        // cleared.
        val needActivity = findEnableActivity()
        logoData.forEach {
            it.used = it == needActivity
        }
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.done).setOnClickListener {
            // Applies the flags a second time and reports the position of each selected item, for
            // example index 3 for the fourth entry.
            logoData.forEachIndexed { index, logoItem ->
                if (logoItem.used) {
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_LOGO_SELECTED,"index",index)
                    packageManager.setComponentEnabledSetting(ComponentName(baseContext, logoItem.componetName), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    packageManager.setComponentEnabledSetting(ComponentName(baseContext, logoItem.componetName), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }

            // The dialog's only button closes the activity.
            AlertDialog.Builder(this)
                    .setMessage("修改LOGO成功，可能需要重启多次生效")
                    .setNegativeButton("知道了") { _, _ ->
                        finish()
                    }
                    .show()
        }


        // Opens the guide page in the app's web view screen.
        findViewById<AppCompatTextView>(R.id.course).setOnClickListener {
            H5Activity.startFrom(this, "http://www.app.example/changelogoguide.html")
        }
    }

    companion object {
        /**
         * Lives in the companion object, so a single list and its `used` flags last for the whole
         * process and are shared by every instance of this activity. Each name must refer to a
         * component of this package, or the package manager calls reject it.
         */
        val logoData = mutableListOf(
            LogoItem("com.solveno.im.ui.main.MainActivity", R.mipmap.ic_launcher, "聊无影", true),
            LogoItem("com.solveno.im.ui.main.MainActivityTest", R.drawable.music, "音乐", false),
            LogoItem("com.solveno.im.ui.main.MainActivityWeiXin", R.drawable.cloud, "云盘", false),
            LogoItem("com.solveno.im.ui.main.MainActivityWang", R.drawable.weather, "天气", false),
            LogoItem("com.solveno.im.ui.main.MainActivityDitu", R.drawable.camera, "相机", false),
            LogoItem("com.solveno.im.ui.main.MainActivityShipin", R.drawable.clock, "时钟", false),
            LogoItem("com.solveno.im.ui.main.MainActivityPhone", R.drawable.phone, "电话", false),
            LogoItem("com.solveno.im.ui.main.MainActivityMail", R.drawable.mail, "邮件", false),
            LogoItem("com.solveno.im.ui.main.MainActivityMessaging", R.drawable.messaging, "信息", false)
        )

        // First launcher alias whose component is enabled or still in its default state
        fun findEnableActivity(): LogoItem? {
            // `find` checks items in list order and stops at the first component that is enabled
            // or still in its default state.
            return logoData.find {
                SolvenoApplication.getContext().packageManager.getComponentEnabledSetting(ComponentName(SolvenoApplication.getContext(), it.componetName)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || SolvenoApplication.getContext().packageManager.getComponentEnabledSetting(ComponentName(SolvenoApplication.getContext(), it.componetName)) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            }
        }
    }
}
