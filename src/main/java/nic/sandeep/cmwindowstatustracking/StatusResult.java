/*
 * Lists the applications supplied as a JSON string, one row per application, and fetches the full
 * status of whichever row is tapped. onCreate parses the "jsonString" intent extra into four
 * parallel lists and hands them to StatusListAdapter. That extra must be an object whose "mobile"
 * array holds entries with regno, name, subject and recvdate. A tap looks up the regno at the same
 * position and passes it to loadStatus. loadStatus repeats the request-and-parse flow of the
 * search screen and opens StatusResultDetail with ten parallel lists.
 */
package nic.sandeep.cmwindowstatustracking;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusResult extends AppCompatActivity {
    ListView listView;
    ProgressDialog progressDialog;
    /**
     * Row data, filled once in onCreate; index i of each of the four application lists belongs to
     * row i, and the click handler relies on that alignment.
     */
    ArrayList<String> applicationRegnoList;
    ArrayList<String> applicationNameList;
    ArrayList<String> applicationSubjectList;
    ArrayList<String> applicationDateList;
    /**
     * Detail lists, rebuilt on every reply in loadStatus and forwarded as extras.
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
     * Built only when the whole "mobile" array parses; until then the list view has no adapter.
     */
    StatusListAdapter adapter;

    /**
     * Issues a GET for url behind a progress dialog the user cannot cancel. The success listener
     * parses the reply and opens StatusResultDetail; the error listener only reports the failure.
     * Both listeners dismiss the dialog.
     */
    public void loadStatus(String url) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Getting Status...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest
                (url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();

                                // Strips an optional <string> wrapper and surrounding whitespace,
                                // so "<string> [{…}] </string>" becomes "[{…}]". A reply beginning
                                // with "Error:" is reported as a network problem.
                                String jsonS = response.replace("<string>", "").replace("</string>", "");
                                String jsonS2 = jsonS.trim();
                                if (jsonS2.startsWith("Error:")) {
                                    Toast.makeText(getApplicationContext(), "Bad Network Connection. Try Again", Toast.LENGTH_LONG).show();
                                } else {
                                    if ((!jsonS2.equals("")) && (!jsonS2.equals("null"))) {
                                        // Wrapping the text as {"data": …} lets a bare JSON array
                                        // be read through getJSONArray("data"); any other shape
                                        // throws JSONException.
                                        String jsonString = "{\"data\":  " + jsonS2 + "}";

                                        // Fresh lists on every reply, so tapping a second row
                                        // never mixes in the records fetched for the first.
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
                                            // Every key read below must exist on every element; a
                                            // single missing key throws and skips the navigation
                                            // entirely.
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
                                                // Converts yyyy-MM-dd to dd-MM-yyyy. A
                                                // ParseException shows one toast per bad date, and
                                                // parsing carries on.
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

                                            // Uses the same extra keys as the search screen, so
                                            // both paths feed the detail screen identically;
                                            // StatusResultDetail must read them under these names.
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
                                            // Malformed JSON or a missing key lands here, and the
                                            // detail screen is not opened.
                                            Toast.makeText(getApplicationContext(), "Error: Bad Network Connection. Try Again", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        // An empty reply, or the literal text "null", means the
                                        // service found nothing for that registration number.
                                        Toast.makeText(getApplicationContext(), "Invalid Application Number", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Dismissal is needed on this path too, because the user cannot
                                // cancel the dialog.
                                progressDialog.dismiss();
                                Toast.makeText(StatusResult.this, "Error: Bad Network Connection. Try Again Later !", Toast.LENGTH_LONG).show();
                            }
                        }
                );
        // Sets a 30 000 ms timeout with one retry, lengthened by the default backoff multiplier;
        // each call also builds its own request queue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(stringRequest);

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_result);

        //Setting Custom Home Icon and backgroung and text colors and title
        ActionBar actionBar = getSupportActionBar();
        // Action bar styling matches MainActivity and Splash.
        actionBar.setLogo(R.drawable.har_logo);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2F68AD")));
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>CM WINDOW</font>"));
        actionBar.setSubtitle(Html.fromHtml("<font color='#ffffff'>(Track Your Application Status)</font>"));

        listView = findViewById(R.id.listView1);

        // Supplied by whichever activity started this one; it is parsed as an object holding a
        // "mobile" array.
        String jsonString = getIntent().getStringExtra("jsonString");
        applicationRegnoList = new ArrayList<String>();
        applicationNameList = new ArrayList<String>();
        applicationSubjectList = new ArrayList<String>();
        applicationDateList = new ArrayList<String>();

        try {

            JSONObject jsonObj = new JSONObject(jsonString);
            // Each element needs regno, name, subject and recvdate; a missing key throws and
            // leaves every list unshown.
            JSONArray jsonMainNode = jsonObj.getJSONArray("mobile");
            for (int i = 0; i < jsonMainNode.length();i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                applicationRegnoList.add(jsonChildNode.getString("regno").toString());
                applicationNameList.add(jsonChildNode.getString("name").toString());
                applicationSubjectList.add(jsonChildNode.getString("subject").toString());

                SimpleDateFormat formatInput = new SimpleDateFormat(
                        "yyyy-MM-dd");
                SimpleDateFormat formatOutput = new SimpleDateFormat(
                        "dd-MM-yyyy");
                Date date1 = null;
                try {
                    // recvdate is converted from yyyy-MM-dd to dd-MM-yyyy, like the dates in
                    // loadStatus; an unparsable value keeps its raw text.
                    date1 = formatInput.parse(jsonChildNode.getString(
                            "recvdate").toString());
                } catch (ParseException e) {
                    Toast.makeText(getApplicationContext(),
                            "Error: Bad Network Connection. Try Again",
                            Toast.LENGTH_LONG).show();
                }
                // a date that does not parse is shown as the service sent it
                String date_formatted = date1 == null ? jsonChildNode.getString("recvdate") : formatOutput.format(date1);
                applicationDateList.add(date_formatted);
            }

            // Reached only when every element has parsed. After a JSONException no adapter is
            // attached and the list stays empty, so the click listener never fires.
            adapter = new StatusListAdapter(
                    applicationRegnoList,
                    applicationNameList,
                    applicationSubjectList,
                    applicationDateList);
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(),
                    "Error: Bad Network Connection. Try Again", Toast.LENGTH_LONG)
                    .show();
        }
        // Click event for single list row
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row's position indexes applicationRegnoList directly, which relies on
                // the adapter showing rows in list order.
                String applicationNo = String.valueOf(applicationRegnoList.get(position));

                // Looks up this one registration number; this screen sends no mobile number.
                String URLGLOBAL = "https://status-portal.example/webservices/web_service.php?grno="
                        + applicationNo;
                loadStatus(URLGLOBAL);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true shows the same menu as the other screens.
        return true;
    }
}
