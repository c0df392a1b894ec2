/*
 * Shows the signed-in user's profile from the userInfo preferences: the name twice, the balance
 * and a masked phone number. It also routes to the phone-change and password-change screens. Both
 * exit controls go to Activity_UserInfo and close this screen. The cancellation control empties
 * the whole userInfo store and opens Activity_UserLoading. Preferences are read once in onCreate,
 * so values changed elsewhere appear only when the activity is created again.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solvetia.myapplication.MyApplication;

/**
 * 类描述：用户个人信息
 */
public class Activity_UserinfoManager extends Activity {
    private TextView tv_name;
    private TextView tv_name1;
    private TextView infomanager_price;
    private TextView infomanager_phone;
    private TextView infomanager_replacementPhone;
    private TextView infomanager_findpwd;
    private TextView infomanager_cancellation;
    private TextView infomanager_exit;
    private ImageView infomanager_exit1;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfomanager);
        //将本Activity保存到MyApplication中
        MyApplication.getInstance().addActivity(this);
        tv_name = (TextView) this.findViewById(R.id.infomanager_name);
        tv_name1 = (TextView) this.findViewById(R.id.infomanager_name1);
        infomanager_price = (TextView) this.findViewById(R.id.infomanager_price);
        infomanager_phone = (TextView) this.findViewById(R.id.infomanager_phone);
        infomanager_replacementPhone = (TextView) this.findViewById(R.id.infomanager_replacementPhone);
        infomanager_findpwd = (TextView) this.findViewById(R.id.infomanager_findpwd);
        infomanager_cancellation = (TextView) this.findViewById(R.id.infomanager_cancellation);
        infomanager_exit = (TextView) this.findViewById(R.id.infomanager_exit);
        infomanager_exit1 = (ImageView) this.findViewById(R.id.infomanager_exit1);

        //读取SharedPreferences中需要的数据
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Missing keys default to empty strings, so an unset name shows blank and an unset balance
        // shows the label with no amount.
        String userName = preferences.getString("username", "");
        String money = preferences.getString("money", "");
        String cellPhone = preferences.getString("mobile", "");

        tv_name.setText(userName);
        tv_name1.setText(userName);
        infomanager_price.setText("账户余额：" + money + " 元");

        //numbers 为用户的手机号
        String numbers = cellPhone;
        //numbers_Three截取number的 前三位
        String numbers_Three = numbers.substring(0, 3);
        //numbers_after 截取number的后四位
        String numbers_after = numbers.substring(numbers.length() - 4, numbers.length());
        // Keeps the first three and last four characters, so 13812345678 becomes 138****5678. The
        // two substring calls need a stored number of at least four characters.
        StringBuffer numberphone = new StringBuffer();
        numberphone.append(numbers_Three).append("****").append(numbers_after);
        infomanager_phone.setText(numberphone.toString());

        infomanager_replacementPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_UserinfoManager.this, Activity_UserpssalterPhone.class));
            }
        });
        infomanager_findpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_UserinfoManager.this, Activity_UserPssAlter.class));
            }
        });
        // Returns to Activity_UserInfo by starting it and finishing this screen, so this screen is
        // not left on the back stack.
        infomanager_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_UserinfoManager.this, Activity_UserInfo.class));

                finish();
            }
        });
        // The image does the same as the text exit control.
        infomanager_exit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_UserinfoManager.this, Activity_UserInfo.class));

                finish();
            }
        });
        infomanager_cancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("username");
                editor.remove("password");
                editor.remove("userid");
                editor.remove("grade");
                editor.remove("money");
                editor.remove("mobile");
                editor.remove("shoucang");
                // commit applies clear before the removals whatever the call order, so the whole
                // userInfo file is emptied, including keys not listed above.
                editor.clear();
                // commit writes before it returns, so the data is already gone when
                // Activity_UserLoading starts.
                editor.commit();

                startActivity(new Intent(Activity_UserinfoManager.this, Activity_UserLoading.class));
                finish();
            }
        });
    }

}
