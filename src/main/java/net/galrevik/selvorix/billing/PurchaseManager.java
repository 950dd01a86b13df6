/*
 * Coordinates in-app billing for the SelvoRix guide. The constructor builds billingClient with
 * this object passed to the builder and connects; a setup that reports 0 runs
 * PendingQueryRunnable, which may start queryPurchases or querySkuDetails. Purchase lists arrive
 * in a(), which checks each signature against publicKey, sends acknowledge requests and passes the
 * accepted product names to SelvoRix.OnReapplicate. Failures go through reportResult, which sends
 * a coded result, clears the buyMap fields and calls setOrientation(true), pairing the
 * setOrientation(false) in querySkuDetails. SetupFinishedListener keeps the connected flag, and
 * runWhenConnected reconnects on demand.
 */
package net.galrevik.selvorix.billing;

import com.android.billingclient.api.ag;
import com.android.billingclient.api.ak;
import com.android.billingclient.api.an;
import com.android.billingclient.api.aq;
import com.android.billingclient.api.as;

import java.util.ArrayList;
import java.util.List;

import net.galrevik.selvorix.SelvoRix;
import net.galrevik.selvorix.DeviceFlags;

public class PurchaseManager implements an {

    /**
     * Label "sku:d()" of the record last sent for acknowledgement; AcknowledgeListener logs and
     * clears it.
     */
    static String pendingPurchase;
    private final String publicKey;
    /**
     * Shared log prefixes, filled once by the first constructor and indexed across the package: 0
     * Init, 1 Request, 2 Purchased, 3 Confirmed, 4 Alert, 5 Canceled, 6 Acknowledged.
     */
    static String[] logPrefixes = null;

    com.android.billingclient.api.h billingClient;
    /**
     * Set by SetupFinishedListener: true when setup reports 0, false from its no-argument
     * callback; runWhenConnected reads it.
     */
    boolean connected;
    /**
     * Set by PendingQueryRunnable after the first setup that reports 0.
     */
    boolean initialized;
    /**
     * Query mode: starts as startFlag, is replaced by queryPurchases and is read by
     * QueryPurchasesRunnable, where 3 and 2 send extra notices; that runnable resets it to 0 after
     * a query whose b() is 0.
     */
    int pendingQuery = 0;
    SelvoRix guide;

    public PurchaseManager(SelvoRix guide, String publicKey, int startFlag) {
        super();

        // A nonzero startFlag makes the first setup that reports 0 run queryPurchases with it.
        pendingQuery = startFlag;
        
        // Must be filled before the log call below, which indexes it.
        if (logPrefixes == null) logPrefixes = new String[]{"Init ","Request ","Purchased ","Confirmed ","Alert ","Canceled ","Acknowledged "};

        this.guide = guide;
        if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(logPrefixes[0] + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);

        this.publicKey = publicKey;

        // This object goes into the builder chain before connect runs, and every setup callback
        // uses billingClient, so this assignment must come first.
        billingClient = com.android.billingclient.api.h.a(this.guide).a(this).a().b();

        connect(new PendingQueryRunnable(this));
    }

    /**
     * Each call starts a new setup with its own SetupFinishedListener; the runnable runs only if
     * that setup reports 0, otherwise reportResult(60) is sent instead.
     */
    private void connect(Runnable runnable) {
        billingClient.a(new SetupFinishedListener(this, runnable));
    }
    
    /**
     * Builds a label from buyMapName, or "*" when it is null, adding ":suffix" when the suffix is
     * non-empty, and sends it to OnReapplicate with the current time in whole seconds and the
     * code. Example: name "m1", suffix "v2", code 30 sends "m1:v2" with 30. Both buyMap fields are
     * then cleared, so a second report in a row sends "*".
     */
    void reportResult(int code) {
        
        String skuDetails = SelvoRix.buyMapName == null ? "*" : SelvoRix.buyMapName;
        if ((SelvoRix.buyMapName != null) && (SelvoRix.buyMapSuffix != null) && (SelvoRix.buyMapSuffix.length() > 0)) skuDetails += ":" + SelvoRix.buyMapSuffix;
        
        SelvoRix.OnReapplicate(skuDetails, (int) (System.currentTimeMillis() / 1000), code);
        SelvoRix.buyMapSuffix = null;
        SelvoRix.buyMapName = null;
        
        // Runs after every report, success or failure.
        guide.setOrientation(true);
    }

    void runWhenConnected(Runnable runnable) {
        // When connected is false the runnable waits for a new setup and is dropped if that setup
        // fails.
        if (connected) {
            runnable.run();
        } else {
            connect(runnable);
        }
    }

    public void disconnect() {
        if ((billingClient != null) && billingClient.a()) {
            billingClient.b();
            billingClient = null;
        }
    }

    /**
     * Stores flag in pendingQuery before the query runs, so QueryPurchasesRunnable reads it
     * whether the query runs now or after a reconnect.
     */
    public void queryPurchases(int flag) {

        QueryPurchasesRunnable query = new QueryPurchasesRunnable(this);

        if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling("Querying purchases starting");

        pendingQuery = flag;
        
        runWhenConnected(query);
    }

    /**
     * Called directly by QueryPurchasesRunnable and also given to the client builder. Codes 0 and
     * 7 process the list; 1 reports -1 with the Canceled prefix; 2 and 4 report -1 with an Alert B
     * line; any other code c falls through to report c*10, for example 5 gives 50.
     */
    @Override
    public void a(ag billingResult, List purchases) {

        // Collects ";sku" per accepted record; the leading ";" is dropped when sending, so records
        // a and b give "a;b", and none gives "*".
        String skuList = "";
        
        int responseCode = billingResult.a();
        switch (responseCode) {
        
            case 0:
            case 7:
            if (purchases != null) {
                if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(logPrefixes[2] + "total " + purchases.size() + " items");
                for (ak purchase : (List<ak>) purchases) {
                    
                    String sku = purchase.a();
                    // Records with a null a() are skipped before any verification or logging.
                    if (sku == null) continue;

                    VerificationResult result = new VerificationResult();
                    // f() is passed as the signed data and g() as the signature; a failure logs
                    // the reason from result and skips the record, so it never reaches skuList.
                    if (!SignatureVerifier.verifySignature(publicKey, purchase.f(), purchase.g(), result)) {
                        if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(logPrefixes[4] + "A[] " + sku + ":" + purchase.d() + " " + result.message);
                        continue;
                    }
                    
                    if (DeviceFlags.isAlwaysOn()) {
                        if (responseCode == 0) {
                            SelvoRix.logBilling(logPrefixes[2] + sku + ":" + purchase.d());
                        } else {
                            SelvoRix.logBilling(logPrefixes[3] + sku + ":" + purchase.d());
                        }
                    }
                    
                    // Only records whose c() is 1 are added to skuList and considered for
                    // acknowledgement; the rest are verified and logged only.
                    if (purchase.c() == 1) {
                        
                        pendingPurchase = sku + ":" + purchase.d();
                        skuList += ";" + sku;
                        
                        // When e() is true no request is sent and pendingPurchase is cleared at
                        // once.
                        if (purchase.e()) {
                            if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(logPrefixes[6] + "already " + pendingPurchase);
                            pendingPurchase = null;
                            continue;
                        }
                        
                        com.android.billingclient.api.a params = com.android.billingclient.api.a.c()
                            .a(purchase.b())
                            .a();

                        AcknowledgeListener ackSuccessListener = new AcknowledgeListener(this);
                        
                        // The reply arrives in AcknowledgeListener, which logs pendingPurchase and
                        // then clears it.
                        billingClient.a(params, ackSuccessListener);
                    }
                }
            } else {
                if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(logPrefixes[2] + "total NULL items");
            }
            
            // Sent on both 0 and 7, even for a null list, with code 1; unlike reportResult, this
            // path leaves buyMapName and buyMapSuffix set and does not call setOrientation.
            SelvoRix.OnReapplicate(skuList.length() > 0 ? skuList.substring(1) : "*", (int) (System.currentTimeMillis() / 1000), 1);
            return ;
            
            case 1:
                
                if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(logPrefixes[5] + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);

                reportResult(-1);
                return;
                
            case 2:
            case 4:
                
                if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(logPrefixes[4] + "B[" + responseCode + "] " + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);
                
                reportResult(-1);
                return;
        }
        
        if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(logPrefixes[4] + "C[" + responseCode + "] " + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);
        
        reportResult(responseCode * 10);
    }

    /**
     * Replaces the stored guide, then returns if buyMapName is null. Otherwise it calls
     * setOrientation(false), builds parameters through aq.c() from a one-item list holding
     * buyMapName with type "inapp", and sends them to billingClient with a PurchaseHistoryListener
     * that receives the reply.
     */
    public void querySkuDetails(SelvoRix guide) {

        this.guide = guide;
        if (SelvoRix.buyMapName == null) return ;

        if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(logPrefixes[1] + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);
        this.guide.setOrientation(false);

        List skuList = new ArrayList<>();
        skuList.add(SelvoRix.buyMapName);

        as params = aq.c();
        params.a(skuList).a("inapp");

        PurchaseHistoryListener purchaseHistoryListener = new PurchaseHistoryListener(this);
        
        billingClient.a(params.a(), purchaseHistoryListener);
    }
}
