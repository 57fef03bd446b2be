/*
 * Drives the mass-limit screen through Robolectric by typing into its fields, toggling its
 * switches, then reading the result text and the dialogs it opens. Each test starts from a fresh
 * activity built by open. The helpers keep the order the checks need: type or toggle first, then
 * click, which idles the main looper so the click's work has run before the result or the latest
 * dialog is read. The expected figures trace one rule: the limit is MCPC, or the massimale when
 * set, plus 5% or 15%, rounded up to the next hundred. The excess is measured over that limit and
 * given as a percentage of the base, cut to two decimals.
 */
package com.draleria.limitidimassa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any helper touches them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Enabled states are checked right after typing with no looper idle, so the screen must react
     * to text changes synchronously.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        View view = activity.findViewById(id);
        // The failure message names the view by its resource entry, so a disabled button is
        // reported by name instead of a bare id.
        assertTrue("enabled " + activity.getResources().getResourceEntryName(id), view.isEnabled());
        view.performClick();
        // Runs work the click posted to the main thread, such as showing a dialog or starting an
        // intent, before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.txt_result)).getText().toString();
    }

    private AlertDialog dialog(String title) {
        // Takes the most recently shown dialog and checks the title through the appcompat title
        // view, so the wrong dialog fails here and not on a later message check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Checks each fragment on its own, so the failure text shows the missing fragment and the
     * whole output.
     */
    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue("'" + part + "' in:\n" + text, text.contains(part));
        }
    }

    @Test
    public void screenOpensWithCalculateReportAndMassimaleDisabled() {
        for (int id : new int[] {R.id.txt_mcpc, R.id.txt_pesata, R.id.txt_mezzoOpera, R.id.sw_mezzoOpera,
                R.id.sw_alimDiversa, R.id.sw_mercePeric, R.id.btn_calcola, R.id.btn_verb, R.id.btn_agg,
                R.id.btn_help, R.id.btn_contact, R.id.txt_result}) {
            assertNotNull(activity.findViewById(id));
        }
        // Calculate and report both start disabled, and the massimale field stays locked until its
        // switch is turned on.
        assertFalse(enabled(R.id.btn_calcola));
        assertFalse(enabled(R.id.btn_verb));
        assertFalse(enabled(R.id.txt_mezzoOpera));
    }

    @Test
    public void calculateIsEnabledOnlyAboveMcpcPlusToleranceRoundedUp() {
        type(R.id.txt_mcpc, "3500");
        // 3500 plus 5% is 3675, rounded up to 3700. So 3600 is not above the limit and 4000 is.
        type(R.id.txt_pesata, "3600");
        assertFalse(enabled(R.id.btn_calcola));
        type(R.id.txt_pesata, "4000");
        assertTrue(enabled(R.id.btn_calcola));
        // 15% with Alimentazione diversa raises the limit to 4100, as calculate will apply it.
        activity.findViewById(R.id.sw_alimDiversa).performClick();
        assertFalse(enabled(R.id.btn_calcola));
        activity.findViewById(R.id.sw_alimDiversa).performClick();
        assertTrue(enabled(R.id.btn_calcola));
        // A lone dot, like an empty field, is not a number and must keep the button disabled.
        type(R.id.txt_pesata, ".");
        assertFalse(enabled(R.id.btn_calcola));
        type(R.id.txt_pesata, "");
        assertFalse(enabled(R.id.btn_calcola));
    }

    @Test
    public void massimaleSwitchEnablesFieldThatSetsTheLimit() {
        type(R.id.txt_mcpc, "3500");
        type(R.id.txt_pesata, "4100");
        activity.findViewById(R.id.sw_mezzoOpera).performClick();
        assertTrue(enabled(R.id.txt_mezzoOpera));
        type(R.id.txt_mezzoOpera, "4000");
        // With massimale 4000 the limit becomes 4200, above the weighed 4100. Massimale 3800 gives
        // 3990, rounded up to 4000, which 4100 exceeds.
        assertFalse(enabled(R.id.btn_calcola));
        type(R.id.txt_mezzoOpera, "3800");
        assertTrue(enabled(R.id.btn_calcola));
        type(R.id.txt_pesata, "3900");
        assertFalse(enabled(R.id.btn_calcola));
        // A massimale that is not yet a number leaves the limit at MCPC's 3700.
        type(R.id.txt_mezzoOpera, ".");
        // Calculation still runs with the unparsed massimale, and 3900 minus 3700 gives the
        // expected 200.
        click(R.id.btn_calcola);
        assertHas(result(), "Eccedenza: 200.0 kg.");
        type(R.id.txt_mezzoOpera, "3800");

        // Turning the switch off disables and clears the field, so the limit falls back to 3700
        // and 3900 enables calculate again.
        activity.findViewById(R.id.sw_mezzoOpera).performClick();
        assertTrue(enabled(R.id.btn_calcola));
        assertFalse(enabled(R.id.txt_mezzoOpera));
        assertEquals("", ((EditText) activity.findViewById(R.id.txt_mezzoOpera)).getText().toString());
    }

    @Test
    public void calculatePrintsExcessPercentageAndFirstBand() {
        type(R.id.txt_mcpc, "3500");
        type(R.id.txt_pesata, "4000");
        click(R.id.btn_calcola);
        // 3500 plus 5% rounds up to 3700, so 4000 leaves 300 kg over, and 300/3500 = 8.571 is
        // printed as 8.57.
        assertHas(result(), "Risultati comprensivi del 5% di MCPC maggiorata.", "Eccedenza: 300.0 kg.",
                "Percentuale: 8.57 %.", "Art.167/3\u00B0 C.d.S. (PRIMA FASCIA)", "P.M.R. \u20AC42,00",
                "Riduzione 30% entro 5gg: \u20AC29,40", "(1 punto patente)");
    }

    /** One case for each article and for the massimale base, each in another band. */
    @Test
    public void calculatePicksArticleAndBandForEachRule() {
        // Traced excesses: 5000 plus 15% is 5750, rounded up to 5800. 20000 plus 5% is 21000, and
        // plus 15% is 23000. With merce pericolosa the expected 1500 kg is over 3500 itself, so no
        // tolerance is added. With massimale 3800, 500/3800 = 13.157 is printed as 13.15.
        Object[][] cases = {
                // mcpc, pesata, massimale, alimentazione diversa, merce pericolosa, expected lines
                {"5000", "6500", null, true, false, new String[] {"del 15% di", "Eccedenza: 700.0 kg.",
                        "Art.167/3\u00B0Bis C.d.S. (SECONDA FASCIA)", "\u20AC87,00", "\u20AC60,90"}},
                {"20000", "23500", null, false, false, new String[] {"Eccedenza: 2500.0 kg.",
                        "Art.167/2\u00B0 C.d.S. (TERZA FASCIA)", "\u20AC173,00", "\u20AC121,10"}},
                {"20000", "27000", null, true, false, new String[] {"Eccedenza: 4000.0 kg.",
                        "Art.167/2\u00B0Bis C.d.S. (QUARTA FASCIA)", "\u20AC431,00", "\u20AC301,70"}},
                {"3500", "5000", null, false, true, new String[] {"TRASPORTO MERCE PERICOLOSA",
                        "Eccedenza: 1500.0 kg.", "Art.168/7\u00B0 C.d.S. (SECONDA FASCIA)", "\u20AC174,00",
                        "\u20AC121,80"}},
                {"3500", "4500", "3800", false, false, new String[] {"Eccedenza: 500.0 kg.",
                        "Percentuale: 13.15 %.", "Art.167/3\u00B0 C.d.S. (SECONDA FASCIA)", "\u20AC87,00"}},
        };
        for (Object[] c : cases) {
            // Starts a new activity for each case, because the switches toggle with each click and
            // would carry over from the previous case.
            open();
            type(R.id.txt_mcpc, (String) c[0]);
            type(R.id.txt_pesata, (String) c[1]);
            if (c[2] != null) {
                activity.findViewById(R.id.sw_mezzoOpera).performClick();
                type(R.id.txt_mezzoOpera, (String) c[2]);
            }
            // Boolean columns are unboxed, so every row must hold non-null values there.
            if ((Boolean) c[3]) activity.findViewById(R.id.sw_alimDiversa).performClick();
            if ((Boolean) c[4]) activity.findViewById(R.id.sw_mercePeric).performClick();
            click(R.id.btn_calcola);
            assertHas(result(), (String[]) c[5]);
        }
    }

    @Test
    public void reportStatesArticleMassesAndToleranceOfTheLastCalculation() {
        // The report stays disabled until a calculation has run, since it describes the last one.
        assertFalse(enabled(R.id.btn_verb));
        type(R.id.txt_mcpc, "5000");
        type(R.id.txt_pesata, "6500");
        activity.findViewById(R.id.sw_alimDiversa).performClick();
        click(R.id.btn_calcola);
        click(R.id.btn_verb);
        // The report repeats the last calculation's figures: 700 kg over the 15% tolerance on
        // 5000, which is 14.0%.
        assertHas(message(dialog("Descrizione verbale:")), "Art.167/3bis\u00B0 cds.", "massa complessiva di kg.6500,",
                "superava cosi' di kg.700.0", "(pari a kg.5000.0) maggiorata del 15%,", "corrsipondente al 14.0 %.");
    }

    @Test
    public void infoShowsAdditionalInformation() {
        click(R.id.btn_agg);
        assertHas(message(dialog("Informazioni aggiuntive:")), "art.167/9' CdS", "art.202, c.2-quater.");
    }

    @Test
    public void helpShowsPlainText() {
        click(R.id.btn_help);
        String text = message(dialog("Aiuto:"));
        assertHas(text, "MCPC (Kg) -> Massa complessiva", "Switch Merce pericolosa ->");
        // Looks for any '<' so that markup left in the help text fails the test.
        assertFalse(text.contains("<"));
    }

    @Test
    public void contactsSendEmailStartsChooserAndCloses() {
        click(R.id.btn_contact);
        AlertDialog dialog = dialog("Contatti:");
        assertHas(message(dialog), "segnalazioni@posta.example");
        // The neutral button sends the email. Idling lets the chooser start before the started
        // activity is read.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The send intent is wrapped in a chooser, so the email action and recipient are read from
        // its extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("segnalazioni@posta.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactsSendEmailWithoutClientShowsToastAndStays() {
        // With activity checking on, starting an intent that no installed activity handles throws,
        // which stands in for a device with no email client.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.btn_contact);
        dialog("Contatti:").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // When no client is found, the screen shows a toast and the activity stays open instead of
        // finishing.
        assertEquals("Nessun client email installato.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
