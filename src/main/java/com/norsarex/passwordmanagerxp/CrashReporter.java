/*
 * Sets up ACRA crash reporting for the application, with reports in key/value form carrying
 * version, device, custom data, stack trace and logcat, sent by mail after a dialog shown to the
 * user. Both methods return at once while g.isTesting is set.
 */
package com.norsarex.passwordmanagerxp;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.DialogConfigurationBuilder;
import org.acra.config.MailSenderConfigurationBuilder;
import org.acra.data.StringFormat;

public class CrashReporter extends g.CrashReporterBase {

    @Override
    public void init(Application app, Context context) {
        if (g.isTesting) return;
        try {
            CoreConfigurationBuilder cb = new CoreConfigurationBuilder(app)
                    .setBuildConfigClass(BuildConfig.class)
                    .setReportFormat(StringFormat.KEY_VALUE_LIST)
                    .setReportContent(
                            ReportField.APP_VERSION_CODE,
                            ReportField.APP_VERSION_NAME,
                            ReportField.ANDROID_VERSION,
                            ReportField.PHONE_MODEL,
                            ReportField.CUSTOM_DATA,
                            ReportField.STACK_TRACE,
                            ReportField.LOGCAT
                    );
            cb.getPluginConfigurationBuilder(MailSenderConfigurationBuilder.class)
                    .setMailTo("crashes@vendor.example")
                    .setEnabled(true);
            cb.getPluginConfigurationBuilder(DialogConfigurationBuilder.class)
                    .setResText(R.string.crash_dialog_text)
                    .setEnabled(true);
            ACRA.init(app, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void sendReport() {
        if (g.isTesting) return;
        // Sends a report in silent mode with no exception attached, so the fields listed in init
        // are collected without the app crashing.
        ACRA.getErrorReporter().handleSilentException(null);
    }
}
