/*
 * A static list of three profile settings entries, each with a title and a description taken from
 * string resources. initView builds the adapter and maps each tapped position to an activity,
 * passing the entry's resolved title as the "title" extra. fetchData and refresh are empty because
 * there is nothing to load.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.ConfigListActivity;
import cn.telvebex.gamecommunity.activity.UserProfileActivity;
import cn.telvebex.gamecommunity.activity.UserPwdSettingActivity;
import cn.telvebex.gamecommunity.adapter.ProfileCategoryAdapter;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class ProfileView extends BaseView{

  private ListView mLvProfileCategories;
  private ProfileCategoryAdapter mAdapterProfile;
  
  public ProfileView(Context context) {
    super(context);
  }
  
  public ProfileView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void initView(){
    // ResourcesUtil.getString returns resource ids, not text. They are resolved with getString
    // when an entry is tapped. Array order fixes list positions 0 to 2, which the click switch
    // relies on.
    final int[] categories_title = { ResourcesUtil.getString("gc_profile_info"),
        ResourcesUtil.getString("gc_profile_password"),
        ResourcesUtil.getString("gc_profile_personal") };

    int[] categories_content = { ResourcesUtil.getString("gc_profile_info_desc"),
        ResourcesUtil.getString("gc_profile_password_desc"),
        ResourcesUtil.getString("gc_profile_personal_desc") };
    
    mLvProfileCategories = (ListView) findViewById(ResourcesUtil.getId("gcLvCategories"));
    mAdapterProfile = new ProfileCategoryAdapter(mActivity, categories_title, categories_content);
    mLvProfileCategories.setAdapter(mAdapterProfile);
    mLvProfileCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside 0 to 2 do nothing. Example: position 1 starts UserPwdSettingActivity
        // with the text of gc_profile_password as its title.
        switch (position){
          case 0:
            Intent basicIntent = new Intent(mActivity,UserProfileActivity.class);
            basicIntent.putExtra("title", mActivity.getString(categories_title[position]));
            mActivity.startActivity(basicIntent);
            break;
          case 1:
            Intent pswIntent = new Intent(mActivity,UserPwdSettingActivity.class);
            pswIntent.putExtra("title", mActivity.getString(categories_title[position]));
            mActivity.startActivity(pswIntent);
            break;
          case 2:
            Intent personalIntent = new Intent(mActivity,ConfigListActivity.class);
            personalIntent.putExtra("title", mActivity.getString(categories_title[position]));
            mActivity.startActivity(personalIntent);
            break;
        }
      }
      
    });
  }

  /**
   * Left empty because the list content is fixed in initView.
   */
  @Override
  public void fetchData() {
  }

  @Override
  public void refresh() {
    
  }
}
