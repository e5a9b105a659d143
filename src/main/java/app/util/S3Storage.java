/*
 * Lazily creates and caches one shared set of S3 objects. getTransferUtility builds on
 * getS3Client, which builds on the Cognito credentials provider. All three live in static fields,
 * so every caller shares them until reset clears them. The next call then rebuilds the chain in
 * that order, using the application Context.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.zennolix.common.ESchoolApp;

import user.UserInfo;

/**
 * Used to connect to Amazon S3 service
 */
public class S3Storage {
    public static String identityPoolId = "YOUR_IDENTITY_POOL_ID";
    public static String bucketName = "example-bucket";

    private static CognitoCachingCredentialsProvider credentialsProvider;
    private static TransferUtility transferUtility;
    private static AmazonS3Client s3Client;

    /**
     * Clearing all three caches is what lets a changed pool id or bucket in UserInfo take effect,
     * because they are read only when the provider is created.
     */
    public static void reset() {
        credentialsProvider = null;
        transferUtility = null;
        s3Client = null;
    }

    private static CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        if (credentialsProvider == null) {
            UserInfo prefs = UserInfo.getInstance(ESchoolApp.getAppContext());
            // The stored values replace the static ones only when both are non-empty. If either is
            // empty, the current static values are used unchanged.
            if (!TextUtils.isEmpty(prefs.getBucketName()) && !TextUtils.isEmpty(prefs.getIdentityPoolId())) {
                identityPoolId = prefs.getIdentityPoolId();
                bucketName = prefs.getBucketName();
            }
            credentialsProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext(), identityPoolId, Regions.AP_SOUTH_1);
        }
        return credentialsProvider;
    }

    public static AmazonS3Client getS3Client(Context context) {
        if (s3Client == null) {
            ClientConfiguration clientConf = new ClientConfiguration();
            // Timeouts are in milliseconds: 30 seconds to connect and 60 seconds waiting on the
            // socket.
            clientConf.setConnectionTimeout(30000);
            clientConf.setSocketTimeout(60000);
            s3Client = new AmazonS3Client(getCredentialsProvider(context.getApplicationContext()), clientConf);
            s3Client.setRegion(com.amazonaws.regions.Region.getRegion(Regions.AP_SOUTH_1));
        }
        return s3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null) {
            transferUtility = TransferUtility.builder().s3Client(getS3Client(context.getApplicationContext())).context(context.getApplicationContext()).build();
        }
        return transferUtility;
    }
}
