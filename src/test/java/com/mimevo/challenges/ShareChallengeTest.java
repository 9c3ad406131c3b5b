/*
 * Robolectric tests of sharing from a challenge's detail screen through a Branch link. A
 * successful share must start a plain-text ACTION_SEND whose link carries the challenge id and
 * screen type. A link error must appear as a toast, with the loader hidden and nothing started.
 * Branch's test link error is static state, so teardown clears it before the store is cleaned.
 */
package com.mimevo.challenges;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.started;
import static com.mimevo.challenges.ChallengeDetailTest.detail;
import static com.mimevo.challenges.ChallengeDetailTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mimevo.Fragments.challenges.ActionChallengeDetail;
import com.mimevo.Fragments.challenges.BonusChallengeDetail;
import com.mimevo.R;
import com.mimevo.server.Store;

import io.branch.referral.Branch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 75: sharing a challenge through a Branch link. */
@RunWith(RobolectricTestRunner.class)
public class ShareChallengeTest {
    @Before
    public void setUp() {
        Challenges.signIn();
    }

    @After
    public void tearDown() {
        // Without this reset the error set in one test would break link creation in every later
        // test.
        Branch.setTestLinkError(null);
        Challenges.clean();
    }

    @Test
    public void sharesALinkToTheChallenge() {
        Store.Challenge c = Challenges.make("college", "Tree Planting", -1, 8);
        ActionChallengeDetail a = loaded(ActionChallengeDetail.class, detail(c, 1));

        click(a, R.id.iv_share);
        // The loader hides once the link request has finished; only then is the share intent
        // started.
        idleUntil(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        Intent share = started(a);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Join this challenge on Mimevo", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri link = Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT));
        // The link's query carries the challenge id as a string and screen_type 2, the value the
        // action detail is opened with elsewhere.
        assertEquals(String.valueOf(c.id), link.getQueryParameter("challenge_id"));
        assertEquals("2", link.getQueryParameter("screen_type"));
    }

    @Test
    public void aLinkErrorIsShownAndTheScreenStaysUsable() {
        BonusChallengeDetail a = loaded(BonusChallengeDetail.class, detail(Challenges.make("bonus", "Offline", -1, 8), 1));
        // The error is set only after the detail has loaded, so only the share request meets it.
        Branch.setTestLinkError("Trouble reaching the link service.");

        click(a, R.id.iv_share);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Trouble reaching the link service.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.loader).getVisibility());
        // After a link error no activity is started at all.
        assertNull(started(a));
    }
}
