/*
 * Shows one application's status records one at a time, taken from parallel string lists in the
 * launching Intent, and lets the user page through them, share them all as text, or open an
 * attached PDF. onCreate reads the lists, builds the share text, shows index 0 and wires the
 * buttons. The back and next buttons move currentIndex up and down and refill every view from that
 * index. The attachment button first checks storage permission, then runs PdfDownloadTask, which
 * shows a progress dialog, downloads through FileDownloader off the UI thread, and passes the
 * saved path to a PDF viewer.
 */
package nic.sandeep.cmwindowstatustracking;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Entries at the same index across all lists describe one record, and the page label counts down
 * from the list order, so index 0 is the highest page.
 */
public class StatusResultDetail extends AppCompatActivity {


    /**
     * Empty placeholders only; onCreate replaces every list with the matching Intent extra.
     */
    ArrayList<String> regnos=new ArrayList();
    ArrayList<String> names=new ArrayList();
    ArrayList<String> mobiles = new ArrayList();
    ArrayList<String> fromDepts=new ArrayList();
    ArrayList<String> toDepts=new ArrayList();
    ArrayList<String> dates=new ArrayList();
    ArrayList<String> remarks=new ArrayList();
    ArrayList<String> descriptions=new ArrayList();
    ArrayList<String> subjects=new ArrayList();
    ArrayList<String> attachments=new ArrayList();
    TextView regnoView,nameView,mobileView,fromDeptView,toDeptView,dateView,remarksView,descriptionView,subjectView,pageView;
    TextView nextButton,backButton;
    Button attachmentButton;
    ImageView shareImage;
    ProgressDialog progressDialog;
    /**
     * Links the request made in requestStoragePermission to the check in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode = 23;
    /**
     * Index of the record on screen; back raises it, next lowers it, and hiding those buttons at
     * the ends keeps it within 0..count-1.
     */
    int currentIndex=0;
    int count=0;
    int position;
    String detailText="";
    String title;
    /**
     * Page label value, count - currentIndex; with 4 records, index 0 is page 4 and index 3 is
     * page 1.
     */
    int pageNumber;
    /**
     * Checked before every download, because the PDF is written under external storage.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    private void requestStoragePermission() {

        ActivityCompat.shouldShowRequestPermissionRationale(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The answer arrives later in onRequestPermissionsResult under permissionRequestCode.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_result_detail);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.har_logo);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2F68AD")));
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>CM WINDOW</font>"));
        actionBar.setSubtitle(Html.fromHtml("<font color='#ffffff'>(Your Application Status)</font>"));

        regnoView=findViewById(R.id.tvRegno);
        nameView=findViewById(R.id.tvName);
        mobileView=findViewById(R.id.tvMobile);
        fromDeptView=findViewById(R.id.tvFromdept);
        toDeptView=findViewById(R.id.tvTodept);
        dateView=findViewById(R.id.tvDate);
        remarksView=findViewById(R.id.tvRemark);
        descriptionView=findViewById(R.id.tvDescription);
        subjectView=findViewById(R.id.tvSubject);
        nextButton=findViewById(R.id.btnNext);
        backButton=findViewById(R.id.btnBack);
        pageView=findViewById(R.id.tvPage);
        attachmentButton=findViewById(R.id.tvAttachment);
        // Kept hidden until the shown record has been checked for an attachment.
        attachmentButton.setVisibility(View.GONE);
        Intent intent=getIntent();
        // Every extra below is read with the same index as regnos, so each must be present and at
        // least as long; with no records, the get(0) calls further down throw.
        regnos=intent.getStringArrayListExtra("regno");
        names=intent.getStringArrayListExtra("name");
        mobiles=intent.getStringArrayListExtra("mobile");
        fromDepts=intent.getStringArrayListExtra("fromdept");
        toDepts=intent.getStringArrayListExtra("todept");
        dates=intent.getStringArrayListExtra("date");
        remarks=intent.getStringArrayListExtra("remarks");
        descriptions=intent.getStringArrayListExtra("description");
        subjects=intent.getStringArrayListExtra("subject");
        attachments=intent.getStringArrayListExtra("attachment");
        // All paging and labels take their size from regnos alone.
        count=regnos.size();

        // Builds the text shared through the share icon
        for (int i=0;i<count;i++)
        {
            // Only the first record adds the applicant header and sets the share title. Every
            // record then adds a block labelled Status count - i, so with 3 records the blocks
            // read Status 3, 2, 1 in list order.
            if (i==0) {
                title="Status of " + regnos.get(i);
                detailText+="Registration Number : " + regnos.get(i)+"\n";
                detailText+="Subject :  " + subjects.get(i)+"\n";
                detailText+="Name :  " + names.get(i)+"\n";
                detailText += "Mobile : " + mobiles.get(i) + "\n\n\n";
                detailText+="Status "+ (count - i)+"\n";
                detailText+="Department From : " + fromDepts.get(i)+"\n";
                detailText+="Department To :  " + toDepts.get(i)+"\n";
                detailText+="Date : " + dates.get(i)+"\n";
                detailText+="Remarks : " + remarks.get(i)+"\n";
                detailText+="Description : " + descriptions.get(i)+"\n\n";

            } else {
                detailText+="Status "+ (count - i)+"\n";
                detailText+="Department From : " + fromDepts.get(i)+"\n";
                detailText+="Department To :  " + toDepts.get(i)+"\n";
                detailText+="Date : " + dates.get(i)+"\n";
                detailText+="Remarks : " + remarks.get(i)+"\n";
                detailText+="Description : " + descriptions.get(i)+"\n\n";

            }

        }

        shareImage=findViewById(R.id.imageShare);

        // Shares the whole history built above, not just the record on screen.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,title );

                intent.putExtra(Intent.EXTRA_TEXT, detailText);

                // The chooser lets the user pick a target app each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(intent, "Choose option to send message"));
            }

        });


        // Always true in onCreate. Index 0 is labelled as the last page, count of count, and next
        // is hidden because there is no lower index.
        if (currentIndex==0) {
            position=currentIndex+1;
            regnoView.setText(regnos.get(currentIndex));
            nameView.setText(names.get(currentIndex));
            mobileView.setText(mobiles.get(currentIndex));
            fromDeptView.setText(fromDepts.get(currentIndex));
            toDeptView.setText(toDepts.get(currentIndex));
            dateView.setText(dates.get(currentIndex));
            remarksView.setText(remarks.get(currentIndex));
            descriptionView.setText(descriptions.get(currentIndex));
            subjectView.setText(subjects.get(currentIndex));
            // The literal text "null", not a Java null, marks a record without an attachment.
            if(attachments.get(currentIndex).equals("null")){

                attachmentButton.setVisibility(View.GONE);
            }
            else
            {
                attachmentButton.setVisibility(View.VISIBLE);
            }
            nextButton.setVisibility(View.INVISIBLE);
            pageView.setText("Status Page "+count+" of "+count);


        }
        // With currentIndex still 0, this only matches when there is exactly one record.
        if (currentIndex==regnos.size()-1){
            pageNumber=count-currentIndex;
            nextButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            pageView.setText("Status Page 1 of "+count);
        }
        // A single record needs no paging, so this hides the next button that the branch above
        // just showed.
        if(regnos.size()==1){
            nextButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }

        // Steps to the next higher index, a lower page number. The button is hidden at the last
        // index, so the increment never passes the end.
        backButton.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex++;
                regnoView.setText(regnos.get(currentIndex));
                nameView.setText(names.get(currentIndex));
                mobileView.setText(mobiles.get(currentIndex));
                fromDeptView.setText(fromDepts.get(currentIndex));
                toDeptView.setText(toDepts.get(currentIndex));
                dateView.setText(dates.get(currentIndex));
                remarksView.setText(remarks.get(currentIndex));
                descriptionView.setText(descriptions.get(currentIndex));
                subjectView.setText(subjects.get(currentIndex));
                if(attachments.get(currentIndex).equals("null")){
                    attachmentButton.setVisibility(View.GONE);
                }
                else
                {
                    attachmentButton.setVisibility(View.VISIBLE);
                }
                position=currentIndex+1;
                pageNumber=count-currentIndex;
                nextButton.setVisibility(View.VISIBLE);
                // At the highest index there is nothing further back, so back hides itself.
                if (currentIndex==regnos.size()-1){
                    backButton.setVisibility(View.INVISIBLE);
                }
                pageView.setText("Status Page "+pageNumber+" of "+count);

            }
        });

        // Mirror of back: steps to a lower index, a higher page number, and always makes back
        // visible again.
        nextButton.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex--;
                regnoView.setText(regnos.get(currentIndex));
                nameView.setText(names.get(currentIndex));
                mobileView.setText(mobiles.get(currentIndex));
                fromDeptView.setText(fromDepts.get(currentIndex));
                toDeptView.setText(toDepts.get(currentIndex));
                dateView.setText(dates.get(currentIndex));
                remarksView.setText(remarks.get(currentIndex));
                descriptionView.setText(descriptions.get(currentIndex));
                subjectView.setText(subjects.get(currentIndex));
                nextButton.setVisibility(View.VISIBLE);
                if(attachments.get(currentIndex).equals("null")){

                    attachmentButton.setVisibility(View.GONE);
                }else {
                    attachmentButton.setVisibility(View.VISIBLE);

                }
                position=currentIndex+1;
                pageNumber=count-currentIndex;
                backButton.setVisibility(View.VISIBLE);
                // At index 0 the page number equals count, so next hides itself.
                if (currentIndex==0){
                    nextButton.setVisibility(View.INVISIBLE);
                }
                pageView.setText("Status Page "+pageNumber+" of "+count);

            }
        });


        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission only the request is made; nothing is downloaded until the
                // user taps the button again after granting.
                if (hasStoragePermission()) {

                    // A String[] passed to Object varargs becomes the parameter array itself,
                    // which is why doInBackground can cast params back to String[].
                    new PdfDownloadTask().execute(new String[]{attachments.get(currentIndex).toString()});
                } else {
                    requestStoragePermission();
                }
            }
        });

    }

    /**
     * Raw AsyncTask: the Object-typed overrides cast their argument and result and hand off to the
     * typed helpers downloadPdf and openPdf.
     */
    public class PdfDownloadTask extends AsyncTask {

        /**
         * Runs on the background thread. It returns the path relative to external storage, or null
         * if the download fails.
         */
        protected String downloadPdf(String... urls) {
            String url = urls[0];
            // Takes the text after the last slash, so ".../docs/a.pdf" gives "a.pdf"; a URL with
            // no slash gives lastIndexOf -1, start 0, and the whole string.
            String fileName = url.substring( url.lastIndexOf('/')+1);
            String path = Environment.getExternalStorageDirectory().toString();

            File cmWindowDirectory = new File(path, "CmWindow");

            // The result is ignored. An existing folder is fine, and a folder that cannot be made
            // shows up as a failed download when the file cannot be opened.
            cmWindowDirectory.mkdir();

            File downloadedFile = new File(cmWindowDirectory, fileName);

            // An exception here is dropped. The FileOutputStream in the download creates or
            // truncates the file anyway, and its own failure makes the download return false.
            try {
                downloadedFile.createNewFile();
            } catch (IOException e) {}

            if (!FileDownloader.downloadToFile(url, downloadedFile)) {
                return null;
            }

            // openPdf rebuilds the absolute path by prefixing the external storage directory
            // again.
            return "CmWindow/" + fileName;
        }

        /**
         * Runs on the UI thread. It dismisses the dialog first, so the dialog closes on failure as
         * well as success.
         */
        protected void openPdf(String filePath) {
            progressDialog.dismiss();
            if (filePath == null) {
                Toast.makeText(StatusResultDetail.this, "Error: Bad Network Connection. Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri targetUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + filePath));

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

            pdfIntent.setDataAndType(targetUri, "application/pdf");
            // Any activities above an existing instance of the target are cleared instead of being
            // stacked again.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {

                // Throws ActivityNotFoundException when no installed app handles application/pdf;
                // that case is caught below.
                startActivity(pdfIntent);

            } catch (ActivityNotFoundException e) {

                Toast.makeText(StatusResultDetail.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();

            }

            super.onPostExecute(filePath);

        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until openPdf dismisses it after the download
            // ends.
            progressDialog = new ProgressDialog(StatusResultDetail.this);
            progressDialog.setMessage("Loading file...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The single URL from the attachment button arrives as params[0].
            return downloadPdf((String[]) params);
        }

        @Override
        protected void onPostExecute(Object fileObject) {

            // The result is either a relative path or null from downloadPdf.
            openPdf((String) fileObject);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true shows the inflated menu.
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored.
        if (requestCode == permissionRequestCode) {
            String msg;
            // An empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                msg = "Permission granted now you can read the storage";
            } else {
                msg = "Oops you just denied the permission";
            }
            // Only reports the outcome; the user has to tap the attachment button again to
            // download.
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

}
