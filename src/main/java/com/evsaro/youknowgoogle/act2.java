/*
 * Shows the end-of-quiz results: it reads three totals passed in the launching Intent, displays
 * them, and offers two buttons. One button starts the quiz activity again and closes this screen;
 * the other only closes this screen.
 */
package com.evsaro.youknowgoogle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class act2 extends AppCompatActivity {

    Button playagain, quit;
    TextView percent, correct, total;
    DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_act2);

        playagain = (Button) findViewById(R.id.playagain);
        quit = (Button) findViewById(R.id.quit);

        playagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh quiz instance, whose onCreate reshuffles the questions and resets
                // all scores; this screen closes, so quit on the next one leaves the app.
                Intent intent = new Intent(act2.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen and starts nothing new, unlike the replay button.
                finish();
            }
        });

        // The "#.##" pattern keeps at most two fraction digits and drops trailing zeros, so
        // 66.6667 shows as 66.67 and 50.0 shows as 50.
        df = new DecimalFormat("#.##");
        correct = (TextView)findViewById(R.id.correct);
        percent = (TextView)findViewById(R.id.percent);
        total = (TextView)findViewById(R.id.total);

        // These keys must match the names the sending activity used exactly. A missing number key
        // reads back as 0 rather than failing.
        double percentTot = getIntent().getExtras().getDouble("percentTotal");
        int correctTot = getIntent().getExtras().getInt("correctTotal");
        int scoreTot = getIntent().getExtras().getInt("scoreTotal");

        // The integer totals are shown as plain numbers, with no formatting.
        correct.setText(String.valueOf(correctTot));
        percent.setText(df.format(percentTot) + "%");
        total.setText(String.valueOf(scoreTot));



    }



}
