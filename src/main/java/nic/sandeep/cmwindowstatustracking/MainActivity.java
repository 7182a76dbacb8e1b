/*
 * Collects a mobile number, an application number and a year, builds a registration number from
 * them and queries the status web service through Volley. A non-empty JSON array in the reply is
 * split into ten parallel string lists, which are handed to StatusResultDetail as intent extras.
 * onCreate wires up two controls: the year spinner, whose listener keeps selectedYear current, and
 * the search button, whose click handler validates the input and calls loadStatus. loadStatus
 * shows a blocking progress dialog, and both the success and error listeners dismiss it. Pressing
 * back leaves the app entirely by going to the home screen and ending the process.
 */
package nic.sandeep.cmwindowstatustracking;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    EditText applicationNoInput, mobileInput;
    Spinner yearSpinner;
    /**
     * Year labels from 2014 through the current year; their order matches the spinner positions,
     * which onItemSelected relies on to map a position back to a year.
     */
    ArrayList<String> yearList;
    /**
     * Written only by the spinner listener and read when the search URL is built, so it holds
     * whatever year the spinner last reported.
     */
    String selectedYear;
    Button searchButton;
    /**
     * Parallel lists rebuilt on every successful reply: entry i of each list describes the i-th
     * record of the service's array, and each list is forwarded under a matching extra key.
     */
    ArrayList<String> regnoList;
    ArrayList<String> nameList;
    ArrayList<String> mobileList;
    ArrayList<String> fromDeptList;
    ArrayList<String> toDeptList;
    ArrayList<String> dateList;
    ArrayList<String> remarksList;
    ArrayList<String> descriptionList;
    ArrayList<String> subjectList;
    ArrayList<String> attachmentList;
    /**
     * The latest reply wrapped as an object under the key "data", kept from the most recent
     * successful response.
     */
    String jsonString;
    /**
     * Created afresh in each loadStatus call and dismissed by whichever Volley listener runs.
     */
    ProgressDialog progressDialog;
    String statusType = "App";

    //Check Internet Availability
    private boolean isNetworkAvailable() {

        // Queries the active network three times and returns true only if one exists and reports
        // itself both available and connected; with no active network the first check
        // short-circuits, so the result is false rather than a null dereference.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();

    }

    //Getting JSON object from Webserver
    public void loadStatus(String url, String type) {
        // Sends the request and handles the reply asynchronously; the dialog shown below cannot be
        // cancelled and stays up until one of the two listeners dismisses it. Only an empty type
        // changes statusType, and the search button always passes "Application".
        if (type.equals(null) || type.equals("")) {
            statusType = "MobileError";
        }

        // A new dialog is made on each call and the field is overwritten, so the listeners dismiss
        // whichever dialog the most recent call showed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Getting Status...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The two-listener StringRequest constructor issues a GET, and Volley delivers both
        // callbacks on the main thread, so they can show toasts and start activities directly.
        StringRequest stringRequest = new StringRequest
                (url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();

                                // The service may wrap its JSON in <string>…</string>; removing
                                // both tags and trimming turns "<string> [{…}] </string>" into
                                // "[{…}]". A reply that starts with "Error:" is a service-side
                                // failure and is shown to the user as a network problem.
                                String jsonS = response.replace("<string>", "").replace("</string>", "");
                                String jsonS2 = jsonS.trim();

                                if (jsonS2.startsWith("Error:")) {
                                    Toast.makeText(getApplicationContext(), "Bad Network Connection. Try Again", Toast.LENGTH_LONG).show();
                                } else if (!(jsonS2.equals("")) && (!(jsonS2.equals("null")))) {
                                    // Wrapping the text as {"data": …} lets JSONObject parse a
                                    // bare array and getJSONArray("data") pull it back out; a
                                    // reply that is an object rather than an array fails at
                                    // getJSONArray and ends up in the JSONException branch.
                                    jsonString = "{\"data\":  " + jsonS2 + "}";

                                    // All ten lists are replaced before parsing, so a new reply
                                    // never appends to the records of the previous one.
                                    regnoList = new ArrayList<String>();
                                    nameList = new ArrayList<String>();
                                    mobileList = new ArrayList<String>();
                                    fromDeptList = new ArrayList<String>();
                                    toDeptList = new ArrayList<String>();
                                    dateList = new ArrayList<String>();
                                    remarksList = new ArrayList<String>();
                                    descriptionList = new ArrayList<String>();
                                    subjectList = new ArrayList<String>();
                                    attachmentList = new ArrayList<String>();

                                    try {
                                        JSONObject jsonObj = new JSONObject(jsonString);
                                        JSONArray jsonMainNode = jsonObj.getJSONArray("data");
                                        // Every element must carry every key read below; getString
                                        // throws JSONException on a missing key, which abandons
                                        // the whole parse so that no partial result is passed on.
                                        for (int i = 0; i < jsonMainNode.length(); i++) {
                                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                                            regnoList.add(jsonChildNode.getString("regno")
                                                    .toString());
                                            nameList.add(jsonChildNode.getString("name")
                                                    .toString());
                                            mobileList.add(jsonChildNode
                                                    .getString("mobile").toString());
                                            fromDeptList.add(jsonChildNode.getString("fromdept")
                                                    .toString());
                                            toDeptList.add(jsonChildNode.getString("todept")
                                                    .toString());
                                            // Dates arrive as yyyy-MM-dd and are shown as
                                            // dd-MM-yyyy. A ParseException only raises a toast,
                                            // and the loop carries on with the next fields.
                                            SimpleDateFormat formatInput = new SimpleDateFormat(
                                                    "yyyy-MM-dd");
                                            SimpleDateFormat formatOutput = new SimpleDateFormat(
                                                    "dd-MM-yyyy");
                                            Date date1 = null;
                                            try {
                                                date1 = formatInput.parse(jsonChildNode
                                                        .getString("date")
                                                        .toString());
                                            } catch (ParseException e) {
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "Error: Bad Network Connection. Try Again",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                            // a date that does not parse is shown as the service sent it
                                            String date_formatted = date1 == null ? jsonChildNode.getString("date") : formatOutput.format(date1);
                                            dateList.add(date_formatted);

                                            remarksList.add(jsonChildNode
                                                    .getString("remarks")
                                                    .toString());
                                            descriptionList
                                                    .add(jsonChildNode.getString(
                                                            "description").toString());
                                            subjectList.add(jsonChildNode.getString("subject")
                                                    .toString());
                                            attachmentList
                                                    .add(jsonChildNode.getString(
                                                            "report_attachment").toString());

                                        }

                                        // Reached only after every element has parsed. Each list
                                        // goes under its own extra key, and StatusResultDetail
                                        // must read them under the same names. An empty array
                                        // still opens that screen, with ten empty lists.
                                        Intent i = new Intent(
                                                getApplicationContext(),
                                                StatusResultDetail.class);
                                        i.putStringArrayListExtra("regno",
                                                regnoList);
                                        i.putStringArrayListExtra("name",
                                                nameList);
                                        i.putStringArrayListExtra(
                                                "mobile",
                                                mobileList);
                                        i.putStringArrayListExtra("fromdept",
                                                fromDeptList);
                                        i.putStringArrayListExtra("todept",
                                                toDeptList);
                                        i.putStringArrayListExtra("date",
                                                dateList);
                                        i.putStringArrayListExtra("remarks",
                                                remarksList);
                                        i.putStringArrayListExtra(
                                                "description",
                                                descriptionList);
                                        i.putStringArrayListExtra("subject",
                                                subjectList);
                                        i.putStringArrayListExtra("attachment",
                                                attachmentList);
                                        startActivity(i);

                                    } catch (JSONException e) {
                                        // Malformed JSON or a missing key ends here, and no
                                        // activity is started.
                                        Toast.makeText(getApplicationContext(), "Error: Bad Network Connection. Try Again", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    // An empty reply, or the literal text "null", is how the
                                    // service reports that it found no match for the given pair of
                                    // numbers.
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Invalid Mobile or Application Number. Try Again",
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Runs on any transport or HTTP failure once the retry is used up.
                                // The dialog must be dismissed here as well, because the user
                                // cannot cancel it.
                                progressDialog.dismiss();
                                Toast.makeText(MainActivity.this, "Error: Bad Network Connection. Try Again Later !", Toast.LENGTH_LONG).show();
                            }
                        }
                );
        // Sets a 30 000 ms initial timeout with one retry; the default backoff multiplier
        // lengthens the timeout of the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call builds its own request queue rather than sharing one.
        Volley.newRequestQueue(this).add(stringRequest);

    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen: it sends the user to the launcher, finishes
        // this activity and then ends the whole process with System.exit(0).
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
        System.exit(0);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        isNetworkAvailable();

        //Setting Custom Home Icon and backgroung and text colors and title
        ActionBar actionBar = getSupportActionBar();
        // getting logo from drawable and setting it to actionbar
        actionBar.setLogo(R.drawable.har_logo);
        // Blue bar, logo and white title and subtitle, matching the other screens.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2F68AD")));
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>CM WINDOW</font>"));
        actionBar.setSubtitle(Html.fromHtml("<font color='#ffffff'>(Track Your Application Status)</font>"));

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        applicationNoInput = findViewById(R.id.etApplicationNo);
        mobileInput = findViewById(R.id.etMobileNo);
        yearSpinner = findViewById(R.id.spinnerYear);
        searchButton = findViewById(R.id.btnSearch);

        // The year choices run from 2014 to the device clock's current year, inclusive; with a
        // current year N there are N − 2013 entries.
        yearList = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        for (int i = 2014; i <= year; i++) {
            yearList.add(String.valueOf(i));
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, yearList);

        yearAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        yearSpinner.setAdapter(yearAdapter);

        // The current year is always the last entry, so the spinner opens on it.
        final int spinnerPosition = yearAdapter.getPosition(String.valueOf(year));

        yearSpinner.setSelection(spinnerPosition);

        // The spinner also calls onItemSelected for its initial selection, which is how
        // selectedYear is first filled.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                selectedYear = yearList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The application number is trimmed and upper-cased, so " ab12 " is sent as AB12;
                // the mobile number is only trimmed.
                String applicationNo = applicationNoInput.getText().toString().trim()
                        .toUpperCase();
                String mobileNo = mobileInput.getText().toString().trim();
                statusType = "";

                // The checks run in order and stop at the first failure: connectivity first, then
                // the mobile number, then the application number.
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(),
                            "Check Your Internet Connection", Toast.LENGTH_LONG)
                            .show();
                } else if (mobileNo.length() <= 0) {
                    Toast.makeText(getApplicationContext(),
                            "Enter Mobile Number", Toast.LENGTH_LONG).show();
                } else if (applicationNo.length() <= 0) {
                    Toast.makeText(getApplicationContext(),
                            "Enter Application Number", Toast.LENGTH_LONG)
                            .show();
                } else if (applicationNo.length() > 0 && mobileNo.length() > 0){

                    // With year 2019 and application AB12 this builds CMOFF/N/2019/AB12;
                    // Uri.encode then turns each "/" into %2F inside the query string.
                    String regno = "CMOFF/N/" + selectedYear + "/" + applicationNo;

                    // user input is encoded so it cannot add or alter query parameters
                    String URLGLOBAL = "https://status-portal.example/webservices/web_service.php?grno="
                            + Uri.encode(regno) + "&mobile=" + Uri.encode(mobileNo);
                    // The type is non-empty, so loadStatus does not switch statusType to
                    // "MobileError".
                    loadStatus(URLGLOBAL, "Application");

                }else {
                    Toast.makeText(getApplicationContext(),
                            "Enter Mobile Number and Application Number",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

}
