/*
 * Robolectric tests for HelpSuActivity: each row opens its screen or passes on the help URL, the
 * agreement row shows text fetched from the backend or a timeout toast when the backend is down,
 * and the UserFkctivity feedback form caps its input at a hundred characters and delivers the
 * message to the backend under the user's identity. setUp builds the help screen fresh for each
 * test, with a helpurl extra that the help row must forward as its path extra.
 */
package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.redpacket.activity.HelpActivity;
import com.example.redpacket.activity.HelpSuActivity;
import com.example.redpacket.activity.UserFkctivity;
import com.example.redpacket.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private HelpSuActivity help;

    @Before
    public void setUp() throws Exception {
        backend();
        help = Robolectric.buildActivity(HelpSuActivity.class,
                new android.content.Intent().putExtra("helpurl", "http://www.app-help.example/personal_help/index.html")).setup().get();
    }

    @Test
    public void eachRowReachesItsScreenAndTheAgreementShowsTheServersText() throws Exception {
        click(help, R.id.rl_suhelp_redxy);
        WebActivity web = open(WebActivity.class);
        assertTrue(((TextView) web.findViewById(R.id.tv_web_data)).getText().toString().startsWith("红包协议"));
        click(help, R.id.rl_suhelp_contact);
        open(HelpActivity.class);
        click(help, R.id.rl_suhelp_help);
        assertEquals("http://www.app-help.example/personal_help/index.html", nextStarted().getStringExtra("path"));
        click(help, R.id.rl_suhelp_userfk);
        assertEquals(UserFkctivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theAgreementWithTheServerDownSaysSoAndStopsWaiting() throws Exception {
        // down is cleared in finally so that a failed assertion does not leave the backend
        // unreachable for the code that runs after this test.
        backend().down = true;
        try {
            click(help, R.id.rl_suhelp_redxy);
            waitForToast("连接超时");
            // Once the timeout is reported, the latest dialog must be closed rather than left
            // waiting.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend().down = false;
        }
    }

    @Test
    public void feedbackIsSentAndKeptToAHundredCharacters() throws Exception {
        login(register("secret1"), "secret1");
        UserFkctivity fk = Robolectric.buildActivity(UserFkctivity.class).setup().get();
        click(fk, R.id.bu_user_fk);
        waitForToast("请输入反馈信息");
        StringBuilder longText = new StringBuilder();
        // This is 101 characters, one over the limit, so the counter must stop at 100/100 and not
        // read 101/100.
        for (int i = 0; i < 101; i++) {
            longText.append('a');
        }
        ((TextView) fk.findViewById(R.id.et_user_fk)).append(longText);
        assertEquals("100/100", ((TextView) fk.findViewById(R.id.user_inputmax)).getText().toString());
        ((TextView) fk.findViewById(R.id.et_user_fk)).append("摇不到");//a paste that goes over by more than one
        // The field is already full, so all three pasted characters must be dropped, not only the
        // first.
        assertEquals(100, text(fk, R.id.et_user_fk).length());
        // The assertion below holds only if type replaces the 100 a's, because the stored message
        // has to begin with this text.
        type(fk, R.id.et_user_fk, "摇不到红包");
        click(fk, R.id.bu_user_fk);
        waitForToast("反馈成功");
        // The backend keeps each feedback as the identity, a colon and a space, then the text.
        assertTrue(backend().feedback().contains(AppContext.userinfo.getIdentity() + ": 摇不到红包"));
    }
}
