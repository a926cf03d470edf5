/*
 * Shows the About screen: a toolbar with up navigation, the installed version name, and buttons
 * that open the privacy policy and licence pages, share a store link, open the store listing to
 * rate the app, and compose a contact email. Each button builds an Intent in its click listener
 * and starts it. The contact button falls back to showToast when no mail app can take the request.
 * onSupportNavigateUp routes the toolbar arrow to back handling.
 */
package es.com.brarivex.videoamp3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class About extends AppCompatActivity {

    // Para mostrar el texto de los toast
    public void showToast(String msg, int duration) {

        Toast toast;
        try {
            toast = Toast.makeText(getApplicationContext(), msg, duration);

            toast.setGravity(Gravity.TOP, 0, 0);

            // Borde de los toast
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            // setBackground exists from API 16; older versions use setBackgroundDrawable with the
            // same shape_toast drawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                toastLayout.setBackground(getResources().getDrawable(R.drawable.shape_toast));
            else
                toastLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_toast));
            // The first child is taken as the message text and centred; a layout with no children
            // keeps its default alignment.
            if (toastLayout.getChildCount() > 0) {
                TextView tv1 = (TextView)toastLayout.getChildAt(0);
                tv1.setGravity(Gravity.CENTER);
            }

            // The last gravity set before show wins: the bottom edge, raised 60 pixels, with no
            // horizontal offset.
            toast.setGravity(Gravity.BOTTOM, 0, 60);

            toast.show();
        } catch (Exception e) {
            // Any failure while styling, for example a view that is null or not a LinearLayout,
            // lands here, and a plain toast with the same text and duration is shown instead.
            Toast.makeText(getApplicationContext(), msg, duration).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.acerca_de));
        // getSupportActionBar can return null; the exception is logged and the screen then has no
        // up arrow.
        try { getSupportActionBar().setDisplayHomeAsUpEnabled(true); } catch (Exception e) { e.printStackTrace(); }




        TextView tv_ver = findViewById(R.id.tv_ver);

        PackageInfo pInfo = null;
        try {
            // Flags 0 ask only for basic package info, which is enough for versionName.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Displayed as "v. " plus versionName, so versionName 2.3 shows "v. 2.3".
        tv_ver.setText("v. " + pInfo.versionName);



        // Política de privacidad
        final Button bt_privacy_policy = findViewById(R.id.bt_privacy_policy);
        bt_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An implicit VIEW intent lets the installed browser open the page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.appmaker.example/privacy/videomp3.html"));
                startActivity(i);
            }
        });

        // Licencias
        final Button bt_privacy = findViewById(R.id.bt_privacy);
        bt_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.appmaker.example/licenses/videoamp3.html"));
                startActivity(i);
            }
        });

        // Compartir
        final Button bt_share = findViewById(R.id.bt_share);
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The app name, a colon and the url_market string, so an app called X shares "X: "
                // followed by that store link.
                String shareText = getString(R.string.app_name)+": "+getString(R.string.url_market);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,shareText);
                // createChooser shows the app picker every time, titled with intent_compartir.
                startActivity(Intent.createChooser(share, getResources().getString(R.string.intent_compartir)));

            }
        });

        // Botón de valorar
        final Button bt_valorar = findViewById(R.id.bt_valorar);
        bt_valorar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an installed store app handles the market scheme; appending the package
                // name points the link at this app's own listing.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store out of the back stack once the user leaves it;
                // NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task, so back returns
                // here.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.url_market))));
                }
            }
        });

        // Botón de contacto
        final Button bt_contacto = findViewById(R.id.bt_contacto);
        bt_contacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String[] TO = {"contact@appmaker.example"};
                // SENDTO with a bare mailto: URI matches only email apps; recipient and subject
                // travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));

                intent.putExtra(Intent.EXTRA_EMAIL, TO);
                intent.putExtra(Intent.EXTRA_SUBJECT, "App " + getString(R.string.app_name));

                // resolveActivity returns null when no email app is set up, and starting the
                // intent then would throw ActivityNotFoundException, so a long toast explains
                // instead.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else { // Si no tiene un email configurado
                    showToast(getString(R.string.error_email), Toast.LENGTH_LONG);
                }
            }
        });

    }

    // Necesario para el botón de regreso
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back key; returning true marks the navigation as
        // handled.
        onBackPressed();
        return  true;
    }
}
