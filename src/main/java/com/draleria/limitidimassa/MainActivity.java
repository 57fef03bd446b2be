/*
 * Weight-limit calculator for a single screen. It reads the declared full-load mass (MCPC), the
 * weighed mass (pesata), an optional massimale and three switches. Text watchers keep diff current
 * and enable the calculate button only while the weighing exceeds the tolerance rounded up to the
 * next hundred kg. The calculate button redoes the sums with the tolerance the switches select and
 * prints the excess, the percentage and the penalty band. It records the article in sanz and
 * rebinds the report button to that result. The report button stays disabled until calculate has
 * run once, and the other buttons only open dialogs.
 */
package com.draleria.limitidimassa;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Multiplier applied to MCPC. The alimentazione and merce switches set it for the watchers,
     * and the calculate button sets it again together with txt_bonus, the label it prints.
     */
    Double bonus = 1.05;
    String txt_bonus = "5%";

    /**
     * Excess in kg over the rounded limit, written by the text watchers and read by the massimale
     * switch to re-decide the calculate button; calculate works out its own excess and does not
     * read this field.
     */
    Double diff = 0.0;
    /**
     * diff as a percentage of MCPC, or of the massimale once one is entered; for example diff 300
     * on MCPC 3500 gives about 8.57.
     */
    Double diffPerc = 0.0;

    /**
     * Article code of the last calculation, empty before the first one; it is only ever assigned
     * string literals, which the report listener relies on when it compares with ==.
     */
    String sanz = "";

    /**
     * Builds an ACTION_SEND intent carrying the recipient array, a subject and a draft body, and
     * shows a chooser for it; once the chooser has started, finish() closes this screen, and if no
     * activity can take it a toast is shown and the screen stays open.
     */
    protected void sendEmail() {
        String[] TO = {"segnalazioni@posta.example"};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.parse("mailto:");
        emailIntent.setData(uri);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Segnalazione bug Limiti di Massa");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Scrivi il tuo messaggio...");

        try {
            startActivity(Intent.createChooser(emailIntent, "Invio email..."));
            finish();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this,
                    "Nessun client email installato.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plain dialog with a title, a message and an OK button whose null listener just dismisses it;
     * the report, information and help buttons all go through here.
     */
    public void showAlert(View view, String title, String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK", null);

        builder.create().show();
    }

    /**
     * Same dialog as showAlert, with an extra neutral button that hands off to sendEmail, so
     * choosing it can close this screen.
     */
    public void showAlertContatti(View view, String title, String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK", null);

        builder.setNeutralButton("Invia E-Mail", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendEmail();
            }
        });
        builder.create().show();
    }

    // Arrotonda per eccesso al centinaio superiore
    public static double arrotondaPerEccesso(double numero, int decPlace)
    {
        // Trace with decPlace 2 and numero 3675: fattore is 100, aux becomes 36.75 times 100 =
        // 3675, then 3675 / 100 = 36.75, ceil gives 37 and the result is 3700; a value already on
        // a hundred, such as 10500, comes back unchanged.
        double fattore = Math.pow(10.0d, decPlace);
        double aux = (numero/100)*fattore;

        // Arrotondamento
        aux = Math.ceil(aux / fattore);
        // ceil rounds toward positive infinity, so a negative input moves toward zero: -150 gives
        // -1.5, then -1, then -100.
        aux = aux*100;

        return aux;
    }

    /**
     * Cuts off digits beyond the given precision instead of rounding: 8.5714 with precision 2
     * scales to 857.14, the int cast drops the fraction to 857, and dividing gives 8.57.
     */
    static double truncateTo( double unrounded, int precision ) {

        double prec = Math.pow( 10, precision );

        // The int cast truncates toward zero, so -8.579 gives -8.57, and a scaled value past the
        // int range is clamped to Integer.MAX_VALUE before the division.
        return (int) (unrounded * prec) / prec;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final EditText txt_mcpc = findViewById(R.id.txt_mcpc);
        final EditText txt_pesata = findViewById(R.id.txt_pesata);
        final EditText txt_mezzoOpera = findViewById(R.id.txt_mezzoOpera);

        final Switch sw_mezzoOpera = findViewById(R.id.sw_mezzoOpera);
        final Switch sw_alim = findViewById(R.id.sw_alimDiversa);
        final Switch sw_peric = findViewById(R.id.sw_mercePeric);

        final Button btn_calcola = findViewById(R.id.btn_calcola);
        final Button btn_verb = findViewById(R.id.btn_verb);
        final Button btn_agg = findViewById(R.id.btn_agg);
        final Button btn_help = findViewById(R.id.btn_help);
        final Button btn_contact = findViewById(R.id.btn_contact);

        // Calculate waits until a watcher finds a positive excess, and the report button waits
        // until calculate has produced a result.
        btn_calcola.setEnabled(false);
        btn_verb.setEnabled(false);

        // Recomputes diff whenever MCPC changes, using the current bonus; because the massimale
        // watcher is also attached to this field and runs after this one, its result is the one
        // that sticks.
        txt_mcpc.addTextChangedListener( new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // matches("[-.]*") is true for text with no digit yet, such as "" or a lone ".",
                // which parseDouble would reject.
                if(!txt_mcpc.getText().toString().matches("[-.]*") && !txt_pesata.getText().toString().matches("[-.]*")){


                    Double mcpc = Double.parseDouble(txt_mcpc.getText().toString());
                    Double pesata = Double.parseDouble(txt_pesata.getText().toString());
                    // MCPC is scaled by the tolerance and rounded up to the next hundred kg: 3500
                    // at bonus 1.05 gives 3675, rounded to 3700.
                    double arrotondato = arrotondaPerEccesso((mcpc*bonus), 2);

                    // With pesata 4000 against the 3700 limit, diff is 300 and diffPerc is 300 /
                    // 3500 * 100, about 8.57.
                    diff = pesata - arrotondato;
                    diffPerc = (diff/mcpc)*100;

                    // Only a strictly positive excess enables the button; a weighing exactly at
                    // the limit (diff 0) leaves it disabled.
                    if (diff > 0) {
                        btn_calcola.setEnabled(true);
                    } else {
                        btn_calcola.setEnabled(false);
                    }
                }


            }
        });

        // Same check as the MCPC watcher, so the button follows whichever of the two fields was
        // edited last. With either field not yet a number, there is nothing to calculate.
        TextWatcher pesataWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!txt_mcpc.getText().toString().matches("[-.]*") && !txt_pesata.getText().toString().matches("[-.]*")){

                    Double mcpc = Double.parseDouble(txt_mcpc.getText().toString());
                    Double pesata = Double.parseDouble(txt_pesata.getText().toString());
                    double arrotondato = arrotondaPerEccesso((mcpc*bonus), 2);

                    diff = pesata - arrotondato;
                    diffPerc = (diff/mcpc)*100;

                    if (diff > 0) {
                        btn_calcola.setEnabled(true);
                    } else {
                        btn_calcola.setEnabled(false);
                    }
                } else {
                    // Unlike the MCPC watcher, this branch disables the button while either field
                    // has no digit; since the massimale watcher on MCPC falls back to this method,
                    // clearing MCPC disables it too.
                    btn_calcola.setEnabled(false);
                }
            }
        };
        txt_pesata.addTextChangedListener(pesataWatcher);

        // Uses the massimale instead of MCPC as the base, keeping the same margin that rounding
        // added to MCPC. Without a massimale it falls back to the MCPC check, as calculate does.
        TextWatcher mezzoWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(!txt_mezzoOpera.getText().toString().matches("[-.]*")
                        && !txt_mcpc.getText().toString().matches("[-.]*")
                        && !txt_pesata.getText().toString().matches("[-.]*")) {

                    double mcpc = Double.parseDouble(txt_mcpc.getText().toString());
                    // differenza is the margin that tolerance plus rounding add to MCPC: 3500
                    // becomes 3700, so differenza is 200.
                    double arrotondatoCpc = arrotondaPerEccesso((mcpc * bonus), 2);

                    double differenza = arrotondatoCpc - mcpc;

                    Double pesata = Double.parseDouble(txt_pesata.getText().toString());

                    double lim = Double.parseDouble(txt_mezzoOpera.getText().toString());
                    // The limit becomes the massimale plus that margin: a massimale of 4200 gives
                    // 4400, so a pesata of 4600 leaves diff 200 and diffPerc 200 / 4200 * 100,
                    // about 4.76.
                    double arr = Double.parseDouble(txt_mezzoOpera.getText().toString()) + differenza;

                    diff = pesata - arr;
                    diffPerc = (diff / lim) * 100;

                    if (diff > 0) {
                        btn_calcola.setEnabled(true);
                    } else {
                        btn_calcola.setEnabled(false);
                    }
               } else {
                    // Neither watcher reads its arguments, so passing them on unchanged only
                    // serves the method signature.
                    pesataWatcher.onTextChanged(s, start, before, count);
               }

            }
        };

        // Attached to all three fields and added after the MCPC and pesata watchers, so that the
        // last word on diff is measured against the massimale whenever one is entered.
        txt_mezzoOpera.addTextChangedListener(mezzoWatcher);
        txt_mcpc.addTextChangedListener(mezzoWatcher);
        txt_pesata.addTextChangedListener(mezzoWatcher);

        // The two switches pick the tolerance that calculate will apply, so the button is checked
        // again against it.
        CompoundButton.OnCheckedChangeListener bonusListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Dangerous goods takes precedence and drops the tolerance to none; otherwise the
                // alimentazione switch picks 1.15, else the default 1.05.
                bonus = sw_peric.isChecked() ? 1.00 : sw_alim.isChecked() ? 1.15 : 1.05;
                // The placeholder arguments are never read; the call just re-reads all three
                // fields so the button reflects the new tolerance at once.
                mezzoWatcher.onTextChanged("", 0, 0, 0);
            }
        };
        sw_alim.setOnCheckedChangeListener(bonusListener);
        sw_peric.setOnCheckedChangeListener(bonusListener);

        // A click listener fires only on user taps, after the switch has already toggled, so
        // isChecked gives the new state; programmatic changes to the switch do not reach this
        // code.
        sw_mezzoOpera.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(sw_mezzoOpera.isChecked()){
                    txt_mezzoOpera.setEnabled(true);

                    // diff still holds the last watcher result, which was measured against MCPC
                    // while the field was empty; since switching off clears the field, this branch
                    // is normally skipped.
                    if(!txt_mezzoOpera.getText().toString().matches("")) {

                        if (diff > 0) {
                            btn_calcola.setEnabled(true);
                        } else {
                            btn_calcola.setEnabled(false);
                        }
                    }

                } else if(!sw_mezzoOpera.isChecked()) {
                    // Clearing the text fires the massimale watcher, which then checks the button
                    // against MCPC again.
                    txt_mezzoOpera.setText("");
                    // Disabled after clearing, so the cleared field cannot take input until the
                    // switch is turned on again.
                    txt_mezzoOpera.setEnabled(false);
                }
            }
        });


        btn_calcola.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is enabled only after a watcher parsed both fields with a positive
                // excess, so both texts held digits at that point.
                Double mcpc = Double.parseDouble(txt_mcpc.getText().toString());
                Double pesata = Double.parseDouble(txt_pesata.getText().toString());

                TextView tv = findViewById(R.id.txt_result);

                // For either MCPC range the alimentazione switch ends at 15%, and without it at
                // 5%, matching the tolerance the switch listener gives the watchers.
                if(sw_alim.isChecked() && mcpc >= 10000) {
                    bonus = 1.15;
                    txt_bonus = "15%";
                } else if(sw_alim.isChecked() && mcpc < 10000){
                    double mcpcBonus = mcpc*1.15;
                    if(mcpcBonus < (mcpcBonus+1000)){
                        bonus = 1.15;
                        txt_bonus = "15%";
                    }else{
                        bonus = 1.05;
                        txt_bonus = "5%";
                    }
                }else if (!sw_alim.isChecked()){
                    bonus = 1.05;
                    txt_bonus = "5%";
                }

                // Checked last so that dangerous goods overrides any tolerance chosen above.
                if(sw_peric.isChecked()){
                    bonus = 1.00;
                    txt_bonus = "0%";
                }

                // With MCPC 3500 and bonus 1.05 this is 3700, and differenza is 200.
                double arrotondato = arrotondaPerEccesso((mcpc*bonus), 2);
                double differenza = arrotondato - mcpc;

                double eccedenza = pesata - arrotondato;

                // Percentage of MCPC, not of the rounded limit: pesata 4000 gives an excess of 300
                // and 300 / 3500 * 100, about 8.57.
                double percentuale = (eccedenza/mcpc)*100;

                // With the massimale switch on and digits in its field, the base moves to the
                // massimale plus differenza, as in the massimale watcher; otherwise the MCPC
                // figures above stand.
                if(sw_mezzoOpera.isChecked() && !txt_mezzoOpera.getText().toString().matches("[-.]*")){

                    double lim = Double.parseDouble(txt_mezzoOpera.getText().toString());
                    double arr = Double.parseDouble(txt_mezzoOpera.getText().toString()) + differenza;

                    eccedenza = pesata - arr;
                    percentuale = (eccedenza/lim)*100;

                }

                // Stays enabled from here on; each calculation rebinds its listener below.
                btn_verb.setEnabled(true);

                // Cleared before appending so that repeated presses do not stack results; the
                // movement method lets a long result scroll inside the view.
                tv.setText("");
                tv.setMovementMethod(new ScrollingMovementMethod());

                tv.append("Risultati comprensivi del " + txt_bonus + " di MCPC maggiorata.\n\n");
                // The excess is printed as a raw double, so 300 appears as "300.0".
                tv.append("Eccedenza: " + eccedenza + " kg.\n");
                tv.append("Percentuale: " + truncateTo(percentuale, 2) + " %.\n\n");
                tv.append("Sanzione prevista:\n");

                // Up to 10000 kg MCPC the band is chosen by percentage, above it by the excess in
                // kg; the switch picks the plain or the Bis article in both.
                if(mcpc <= 10000){
                    if(!sw_alim.isChecked()) {
                        // Bands are 10, 20 and 30 percent with each bound inclusive: 8.57 falls in
                        // the first, and 10.0 exactly still does.
                        if (percentuale <= 10) {

                            tv.append("Art.167/3" + "\u00B0" + " C.d.S. (PRIMA FASCIA) <=10%" + "\n");
                            // Each amount is read from a new Values instance; the field ending in
                            // R is the one printed on the reduction line.
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23Prima + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23PrimaR + "\n");
                            tv.append("(1 punto patente)\n");

                        } else if (percentuale <= 20) {
                            tv.append("Art.167/3" + "\u00B0" + " C.d.S. (SECONDA FASCIA) <=20%" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23Seconda + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23SecondaR + "\n");
                            tv.append("(2 punti patente)\n");
                        } else if (percentuale <= 30) {
                            tv.append("Art.167/3" + "\u00B0" + " C.d.S. (TERZA FASCIA) <=30%" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23Terza + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23TerzaR + "\n");
                            tv.append("(3 punti patente)\n");
                        } else if (percentuale > 30) {
                            tv.append("Art.167/3" + "\u00B0" + " C.d.S. (QUARTA FASCIA) >30%" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23Quarta + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23QuartaR + "\n");
                            tv.append("(4 punti patente)\n");
                        }

                        // Records which report text the report button will show.
                        sanz = "167/3";

                    }else{
                        // Same bands as above, but with the Bis amounts.
                        if(percentuale <= 10){
                            tv.append("Art.167/3" + "\u00B0" + "Bis" + " C.d.S. (PRIMA FASCIA) <=10%" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23BisPrima + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23BisPrimaR + "\n");
                            tv.append("(1 punto patente)\n");
                        } else if (percentuale <= 20) {
                            tv.append("Art.167/3" + "\u00B0" + "Bis" + " C.d.S. (SECONDA FASCIA) <=20%" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23BisSeconda + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23BisSecondaR + "\n");
                            tv.append("(2 punti patente)\n");
                        } else if (percentuale <= 30) {
                            tv.append("Art.167/3" + "\u00B0" + "Bis" + " C.d.S. (TERZA FASCIA) <=30%" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23BisTerza + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23BisTerzaR + "\n");
                            tv.append("(3 punti patente)\n");
                        } else if (percentuale > 30) {
                            tv.append("Art.167/3" + "\u00B0" + "Bis" + " C.d.S. (QUARTA FASCIA) >30%" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23BisQuarta + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23BisQuartaR + "\n");
                            tv.append("(4 punti patente)\n");
                        }

                        sanz = "167/3bis";
                    }
                }else if(mcpc > 10000){
                    if(!sw_alim.isChecked()) {
                        // Here the bounds are in kg of excess, each inclusive: MCPC 18000 at 5%
                        // gives a limit of 18900, so a pesata of 20500 leaves 1600 and falls in
                        // the second band.
                        if (eccedenza <= 1000) {

                            tv.append("Art.167/2" + "\u00B0" + " C.d.S. (PRIMA FASCIA) <=1t" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23Prima + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23PrimaR + "\n");
                            tv.append("(1 punto patente)\n");

                        } else if (eccedenza <= 2000) {

                            tv.append("Art.167/2" + "\u00B0" + " C.d.S. (SECONDA FASCIA) <=2t" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23Seconda + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23SecondaR + "\n");
                            tv.append("(2 punti patente)\n");

                        } else if (eccedenza <= 3000) {

                            tv.append("Art.167/2" + "\u00B0" + " C.d.S. (TERZA FASCIA) <=3t" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23Terza + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23TerzaR + "\n");
                            tv.append("(3 punti patente)\n");

                        } else if (eccedenza > 3000) {

                            tv.append("Art.167/2" + "\u00B0" + " C.d.S. (QUARTA FASCIA) >3t" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23Quarta + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23QuartaR + "\n");
                            tv.append("(4 punti patente)\n");
                        }

                        sanz = "167/2";

                    }else{
                        if(eccedenza <= 1000){

                            tv.append("Art.167/2" + "\u00B0" + "Bis" + " C.d.S. (PRIMA FASCIA) <=1t" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23BisPrima + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23BisPrimaR + "\n");
                            tv.append("(1 punto patente)\n");

                        } else if (eccedenza <= 2000) {

                            tv.append("Art.167/2" + "\u00B0" + "Bis" + " C.d.S. (SECONDA FASCIA) <=2t" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23BisSeconda + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23BisSecondaR + "\n");
                            tv.append("(2 punti patente)\n");

                        } else if (eccedenza <= 3000) {

                            tv.append("Art.167/2" + "\u00B0" + "Bis" + " C.d.S. (TERZA FASCIA) <=3t" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23BisTerza + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23BisTerzaR + "\n");
                            tv.append("(3 punti patente)\n");

                        } else if (eccedenza > 3000) {

                            tv.append("Art.167/2" + "\u00B0" + "Bis" + " C.d.S. (QUARTA FASCIA) >3t" + "\n");
                            tv.append("P.M.R. " + "\u20AC" + new Values().c23BisQuarta + "\n");
                            tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().c23BisQuartaR + "\n");
                            tv.append("(4 punti patente)\n");
                        }

                        sanz = "167/2bis";
                    }
                }

                // Dangerous goods replaces the whole text built above, omits the tolerance line,
                // bands by kg of excess whatever the MCPC, and overwrites sanz.
                if(sw_peric.isChecked()){
                    tv.setText("");
                    tv.append("TRASPORTO MERCE PERICOLOSA (importi raddoppiati)\n\n");
                    tv.append("Eccedenza: " + eccedenza + " kg.\n");
                    tv.append("Percentuale: " + truncateTo(percentuale, 2) + " %.\n\n");
                    tv.append("Sanzione prevista:\n");

                    // With bonus 1.00, MCPC 3500 stays 3500, so a pesata of 4000 gives an excess
                    // of 500 and the first band.
                    if (eccedenza <= 1000) {

                        tv.append("Art.168/7" + "\u00B0" + " C.d.S. (PRIMA FASCIA) <=1t" + "\n");
                        tv.append("P.M.R. " + "\u20AC" + new Values().cPericPrima + "\n");
                        tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().cPericPrimaR + "\n");
                        tv.append("(4 punti patente)\n");

                    } else if (eccedenza <= 2000) {

                        tv.append("Art.168/7" + "\u00B0" + " C.d.S. (SECONDA FASCIA) <=2t" + "\n");
                        tv.append("P.M.R. " + "\u20AC" + new Values().cPericSeconda + "\n");
                        tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().cPericSecondaR + "\n");
                        tv.append("(4 punti patente)\n");

                    } else if (eccedenza <= 3000) {

                        tv.append("Art.168/7" + "\u00B0" + " C.d.S. (TERZA FASCIA) <=3t" + "\n");
                        tv.append("P.M.R. " + "\u20AC" + new Values().cPericTerza + "\n");
                        tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().cPericTerzaR + "\n");
                        tv.append("(4 " + " punti patente)\n");

                    } else if (eccedenza > 3000) {

                        tv.append("Art.168/7" + "\u00B0" + " C.d.S. (QUARTA FASCIA) >3t" + "\n");
                        tv.append("P.M.R. " + "\u20AC" + new Values().cPericQuarta + "\n");
                        tv.append("Riduzione 30% entro 5gg: " + "\u20AC" + new Values().cPericQuartaR + "\n");
                        tv.append("(4 punti patente)\n");

                    }

                    sanz = "168/7";
                }

                // eccedenza and percentuale are reassigned above, so the anonymous listener cannot
                // capture them; these copies are effectively final.
                double _eccedenza = eccedenza;
                double _percentuale = percentuale;
                // The pesata text is taken now, so later edits to the field do not change the
                // report.
                String _pesata = txt_pesata.getText().toString();

                // The listener is replaced on every calculation. When pressed it reads sanz, while
                // pesata, eccedenza, percentage and mcpc stay as captured by the last calculation,
                // so the report always describes that calculation.
                btn_verb.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The == reference test matches only because sanz receives these same
                        // literals, which Java interns; a sanz built at run time would match no
                        // branch and no dialog would appear.
                        if(sanz=="167/3"){

                            showAlert(v, "Descrizione verbale:", "Art.167/3" + "\u00B0" + " cds. Circolava con il veicolo indicato la cui "
                                    + "massa complessiva di kg." + _pesata
                                    + ", accertata mediante ...(indicare strumento utilizzato), superava cosi' di kg."
                                    + _eccedenza
                                    +" la massa indicata nella carta di circolazione (pari a kg." + mcpc.toString() + ") maggiorata del " + txt_bonus + ", dando cosi' luogo a un'eccedenza corrsipondente al "
                                    + truncateTo(_percentuale, 2) + " %.");

                        } else if(sanz=="167/3bis"){

                            showAlert(v, "Descrizione verbale:", "Art.167/3bis" + "\u00B0" + " cds. Circolava con il veicolo indicato la cui "
                                    + "massa complessiva di kg." + _pesata
                                    + ", accertata mediante ...(indicare strumento utilizzato), superava cosi' di kg."
                                    + _eccedenza
                                    +" la massa indicata nella carta di circolazione (pari a kg." + mcpc.toString() + ") maggiorata del " + txt_bonus + ", dando cosi' luogo a un'eccedenza corrsipondente al "
                                    + truncateTo(_percentuale, 2) + " %.");

                        } else if(sanz=="167/2"){

                            showAlert(v, "Descrizione verbale:", "Art.167/2" + "\u00B0" + " cds. Circolava con il veicolo indicato la cui "
                                    + "massa complessiva di kg." + _pesata
                                    + ", accertata mediante ...(indicare strumento utilizzato), superava cosi' di kg."
                                    + _eccedenza
                                    +" la massa indicata nella carta di circolazione (pari a kg." + mcpc.toString() + ") maggiorata del " + txt_bonus + ", dando cosi' luogo a un'eccedenza corrsipondente al "
                                    + truncateTo(_percentuale, 2) + " %.");

                        } else if(sanz=="167/2bis"){

                            showAlert(v, "Descrizione verbale:", "Art.167/2bis" + "\u00B0" + " cds. Circolava con il veicolo indicato la cui "
                                    + "massa complessiva di kg." + _pesata
                                    + ", accertata mediante ...(indicare strumento utilizzato), superava cosi' di kg."
                                    + _eccedenza
                                    +" la massa indicata nella carta di circolazione (pari a kg." + mcpc.toString() + ") maggiorata del " + txt_bonus + ", dando cosi' luogo a un'eccedenza corrsipondente al "
                                    + truncateTo(_percentuale, 2) + " %.");

                        } else if(sanz=="168/7"){

                            showAlert(v, "Descrizione verbale:", "Art.168/7" + "\u00B0" + " cds. Circolava con il veicolo indicato la cui "
                                    + "massa complessiva di kg." + _pesata
                                    + ", accertata mediante ...(indicare strumento utilizzato), superava cosi' di kg."
                                    + _eccedenza
                                    +" la massa indicata nella carta di circolazione (pari a kg." + mcpc.toString() + ") maggiorata del " + txt_bonus + ", dando cosi' luogo a un'eccedenza corrsipondente al "
                                    + truncateTo(_percentuale, 2) + " %.");

                        }
                    }
                });

            }
        });

        btn_agg.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed explanatory text, independent of any calculation.
                showAlert(v, "Informazioni aggiuntive:", "Per la disposizione dell'art.167/9' CdS, la sanzione pecuniaria applicata al "
                        + "conducente per infrazioni all'art.167 si applica anche al proprietario del veicolo e al committente (se trattasi "
                        + "di privato e di trasporto eseguito per suo conto esclusivo). "
                        + "La stessa sanzione si applica poi, ai sensi dell'art.2, art.7, c.7, DLG n.286/2005, "
                        + "anche ad altri soggetti, qualora si tratti di imprese o di persone giuridiche pubbliche, e precisamente al caricatore "
                        + "in ogni caso nonche', ma solo ove ne sia accertato un concorso di responsabilita', a vettore, committente e proprietario "
                        + "della merce.\n"
                        + "Nel caso di eccedenza del carico superiore al 10% della massa indicata nella carta di circolazione, commesse da titolari "
                        + "di patente C, CE, D, DE nell'esercizio di attivita' di autotrasporto persone e cose e' previsto (in caso di contestazione "
                        + "immediata) il pagamento diretto; in tal caso il verbale deve contenere una delle due diciture seguenti:\n"
                        + "-versa nelle mani del verbalizzante la somma di ...euro a titolo di...(p.m.r. della sanzione, o di cauzione).\n"
                        + "-non versa ne' la sanzione ne' la cauzione per cui si dispone il fermo del veicolo e la sua custodia, a spese del trasgressore, "
                        + "presso ...(depositeria) ai sensi dell'art.202, c.2-quater."
                );
            }
        });

        btn_help.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fromHtml turns each <br> into a line break, and toString then hands the dialog
                // plain text without the markup.
                showAlert(v, "Aiuto:",
                        Html.fromHtml("<font color=\"#FF5744\">MCPC (Kg)</font> -> Massa complessiva a pieno carico indicata nella carta di circolazione in kg.<br>"
                                + "Pesata (kg) -> Peso accertato del veicolo presso una pesa convenzionata in kg.<br>"
                                + "Switch Mezzo d'opera -> Attiva/Disattiva il campo peso massimale per mezzo d'opera.<br>"
                                + "Massimale (Kg) -> Peso massimale per il mezzo d'opera indicato nella carta di circolazione in kg.<br>"
                                + "Switch Alimentazione diversa -> Attiva/disattiva l'alimentazione diversa per il veicolo (diversa da gasolio).<br>"
                                + "Switch Merce pericolosa -> Attiva/Disattiva se il veicolo trasporta merce pericolosa.")
                                .toString());
            }
        });

        btn_contact.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog also offers the e-mail button, which leads to sendEmail and may
                // close this screen.
                showAlertContatti(v, "Contatti:", "contattami attraverso facebook:\n"
                + "https://facebook.com/utente.esempio\n"
                + "oppure attraverso la mail:\n"
                + "segnalazioni@posta.example");
            }
        });
    }

}
