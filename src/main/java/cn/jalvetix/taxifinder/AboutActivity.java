/*
 * Shows the about screen and turns taps on its four items into analytics events and outside
 * intents: writing an email, or opening one of three links read from string resources. Other
 * screens enter through launch, and onCreate routes all four items to the one onClick switch.
 */
package cn.jalvetix.taxifinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mobclick.android.MobclickAgent;

public class AboutActivity extends Activity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        findViewById(R.id.recommend_item).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.logo).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
    }

    /**
     * Logs the click with the caller's context before starting the screen. The only caller shown
     * passes an Activity, which can start it without extra intent flags.
     */
    public static void launch(Context context) {
        MobclickAgent.onEvent(context, "about_click");
        Intent aboutIntent = new Intent(context, AboutActivity.class);
        context.startActivity(aboutIntent);
    }
    
    
    /**
     * Each case logs its own event name before starting the intent. startActivity throws if no
     * installed app can handle the intent, and nothing here catches that.
     */
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.email:
            MobclickAgent.onEvent(this, "email_click");
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@company.example"));
            startActivity(intent);
            break;
        case R.id.logo:
            MobclickAgent.onEvent(this, "about_logo_click");
            Intent companyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.company_home)));
            startActivity(companyIntent);
            break;
        case R.id.comment:
            MobclickAgent.onEvent(this, "comment_click");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.comment)));
            startActivity(marketIntent);
            break;
        case R.id.recommend_item:
            MobclickAgent.onEvent(this, "hf_recommend_click");
            Intent recommendItemIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.hf_market_uri)));
            startActivity(recommendItemIntent);
            break;
        }
    }
}
