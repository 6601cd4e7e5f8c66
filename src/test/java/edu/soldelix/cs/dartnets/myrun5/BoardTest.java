/*
 * Drives the Board tab against a local BoardServer and a reset cloud database. setUp starts the
 * server on the proxy port and writes its URL into the cloud's based_url setting, which the app
 * reads to find the board. Helpers read and fill the board over HTTP, move the pager to the Board
 * page, and wait until the fragment's isRunning flag clears before a refresh or Sync, because a
 * Sync sent while a fetch is pending is ignored. The tests cover the fetched rows, recovery from
 * server errors, uploading and flagging entries, answers that arrive after the screen is
 * destroyed, anonymous posting and retries after refused uploads.
 */
package edu.soldelix.cs.dartnets.myrun5;

import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.CLOSED_PORT;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.EMAIL;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import boardserver.BoardServer;
import edu.soldelix.cs.dartnets.myrun5.adapters.HistoryBoardItemAdapter;
import edu.soldelix.cs.dartnets.myrun5.database.ExerciseOperation;
import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.fragments.BoardFragment;
import edu.soldelix.cs.dartnets.myrun5.utils.Constant;
import edu.soldelix.cs.dartnets.myrun5.utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * Menu item id of the Sync action, passed to performMenuItem and performIdentifierAction.
     */
    private static final int SYNC = 100;
    private BoardServer server;
    private ExerciseOperation store;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetCloud();
        // The proxy port (pom.xml), where the fixed board address in Constant is routed.
        server = new BoardServer(Integer.getInteger("http.proxyPort"));
        // This must run before the activity launches so that the app's first fetch already sees
        // this server's URL.
        pointBoardAt(server.getUrl());
        store = new ExerciseOperation(AppTestSupport.context());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The setting the app follows: the cloud database's based_url. */
    private static void pointBoardAt(String url) {
        // Writes at the root of the cloud database, beside the user nodes, so any test can switch
        // the board address at any time.
        FirebaseDatabase.getInstance().getReference().child("based_url").setValue(url);
    }

    private JSONArray boardContent() throws Exception {
        // Reads what the server holds right now, bypassing the app, and parses the whole UTF-8
        // body as one JSON array whose order is the order of uploads.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/get_exercises").openConnection();
        return new JSONArray(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private void post(String json) throws Exception {
        // Uploads as another client would, straight to the server and not through the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/upload_exercise").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The test fails unless the server answers with result "success", so a rejected fixture is
        // caught here and not later as a missing row.
        assertEquals("success", new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("result"));
    }

    /** Swipes to Board online, so its first fetch goes to the fixed address in Constant. */
    private static ActivityController<MainActivity> openBoard() {
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // Lets the page change and the fragment's first fetch get under way before the caller
        // checks rows.
        AppTestSupport.idle();
        return controller;
    }

    private static BoardFragment board(MainActivity activity) {
        return AppTestSupport.fragment(activity, BoardFragment.class);
    }

    private static HistoryBoardItemAdapter rows(MainActivity activity) {
        return (HistoryBoardItemAdapter) AppTestSupport.list(board(activity).getView()).getAdapter();
    }

    /** The user comes back to the screen once the pending fetch has been answered. */
    private static void refresh(ActivityController<MainActivity> controller) throws Exception {
        awaitFetch(controller);
        // Pausing and resuming the activity makes the fragment fetch again, as a real return to
        // the screen would.
        controller.pause().resume();
    }

    /** Sync, once the pending fetch has been answered: while one is pending, Sync does nothing. */
    private static void sync(ActivityController<MainActivity> controller) throws Exception {
        awaitFetch(controller);
        AppTestSupport.performMenuItem(controller.get(), SYNC);
    }

    private static void awaitFetch(ActivityController<MainActivity> controller) throws Exception {
        // isRunning is read by name from the fragment currently attached to the activity; waitFor
        // polls until it turns false.
        waitFor(() -> !(Boolean) AppTestSupport.field(board(controller.get()), "isRunning"));
    }

    /**
     * Synced entries are also written under the user's exercise_entries in the cloud, because Sync
     * flags the cloud copy of a synced entry as boarded.
     */
    private ExerciseEntity storeEntry(String id, boolean synced) {
        ExerciseEntity entity = new ExerciseEntity();
        entity.setId(id);
        entity.setEmail(EMAIL);
        entity.setEntryType("Manual");
        entity.setActivityType("Running");
        entity.setDate("2024-03-05");
        entity.setDistance("5 kms");
        entity.setDuration("30 mins");
        entity.setSynced(synced);
        store.insertExerciseEntity(entity);
        if (synced) {
            AppTestSupport.userNode().child("exercise_entries").child(id).setValue(entity);
        }
        return entity;
    }

    private boolean boarded(String id) {
        // Reads the local boarded flag of the single stored entry with this id.
        return store.getExerciseEntityList("id=?", id).get(0).isBoarded();
    }

    @Test
    public void listShowsTheBoardFromTheFirstVisitAndRecoversFromAnError() throws Exception {
        post("{\"email\":\"a@b.c\",\"activity_type\":\"Running\",\"activity_date\":\"2024-03-05\","
                + "\"input_type\":\"GPS\",\"duration\":\"10\",\"distance\":\"2.5\"}");
        post("{\"email\":\"g@h.i\",\"activity_type\":\"Hiking\",\"activity_date\":\"2024-03-07\","
                + "\"input_type\":\"Manual\",\"duration\":\"60\",\"distance\":\"4\"}");
        ActivityController<MainActivity> controller = openBoard();
        waitFor(() -> rows(controller.get()).getItemCount() == 2);
        HistoryBoardItemAdapter rows = rows(controller.get());
        assertEquals("GPS: Running", rows.getItem(0).getTitle());
        // The row data puts the units on the raw numbers: distance 2.5 and duration 10 become "2.5
        // kms, 10 mins"; the title is input type, then activity type.
        assertEquals("2.5 kms, 10 mins", rows.getItem(0).getData());
        assertEquals("2024-03-05", rows.getItem(0).getDate());
        assertEquals("a@b.c", rows.getItem(0).getId());
        assertEquals("g@h.i", rows.getItem(1).getId());
        // The app has taken the address from the cloud setting into Constant.BASED_URL.
        assertEquals(server.getUrl(), Constant.BASED_URL);

        // No server answers: the error is shown, the rows stay, and the next refresh runs.
        pointBoardAt(CLOSED_PORT);
        // The fetch goes to a port where nothing listens, so the failure shows a toast while the
        // old rows stay.
        refresh(controller);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(2, rows.getItemCount());
        server.stop();
        // Port 0 binds a free port; the new server starts with no exercises.
        server = new BoardServer(0);
        pointBoardAt(server.getUrl());
        refresh(controller);
        // An empty board leaves the rows as they were.
        refresh(controller);
        assertEquals(2, rows.getItemCount());
        post("{\"email\":\"d@e.f\",\"activity_type\":\"Walking\",\"activity_date\":\"2024-03-06\","
                + "\"input_type\":\"Manual\",\"duration\":\"20\",\"distance\":\"1\"}");
        refresh(controller);
        // Once the board holds one exercise, that row replaces both old ones and no rows are
        // merged.
        waitFor(() -> rows.getItemCount() == 1 && rows.getItem(0).getId().equals("d@e.f"));
    }

    @Test
    public void syncUploadsEntriesNotYetBoardedAndFlagsSyncedOnes() throws Exception {
        // Entry 1 exists only locally and entry 2 also in the cloud, so one Sync covers both
        // cases.
        storeEntry("1", false);
        storeEntry("2", true);
        ActivityController<MainActivity> controller = openBoard();
        sync(controller);
        // Both entries reach the board and both are flagged boarded in the local store.
        waitFor(() -> boardContent().length() == 2 && boarded("1") && boarded("2"));
        JSONObject posted = boardContent().getJSONObject(0);
        assertEquals(EMAIL, posted.getString("email"));
        // The units are stripped before upload: "5 kms" is sent as "5" and "30 mins" as "30".
        assertEquals("5", posted.getString("distance"));
        assertEquals("30", posted.getString("duration"));
        assertEquals("Manual", posted.getString("input_type"));
        // The cloud copy of the synced entry gets boarded set to true.
        waitFor(() -> Boolean.TRUE.equals(AppTestSupport.cloudValue("user_" + AppTestSupport.hash() + "/exercise_entries/2/boarded")));
        // The unsynced entry is posted to the board but never written to the cloud by Sync.
        assertEquals(null, AppTestSupport.cloudValue("user_" + AppTestSupport.hash() + "/exercise_entries/1"));
        refresh(controller);
        waitFor(() -> rows(controller.get()).getItemCount() == 2);

        // Entries already boarded are not posted again.
        sync(controller);
        refresh(controller);
        // After a second Sync the board still holds two exercises, because entries already boarded
        // are skipped.
        assertEquals(2, boardContent().length());
    }

    @Test
    public void answersThatComeAfterTheScreenIsGoneAreStillHandled() throws Exception {
        storeEntry("2", true);
        ActivityController<MainActivity> controller = openBoard();
        // The Sync is sent and the activity is destroyed before any answer comes back.
        leaveDuringSync(controller);
        // The answer still sets the cloud flag even though the fragment that asked is gone.
        waitFor(() -> Boolean.TRUE.equals(AppTestSupport.cloudValue("user_" + AppTestSupport.hash() + "/exercise_entries/2/boarded")));

        // No server: the failures are not shown on the screen that is gone, and the entry waits
        // for the next sync.
        storeEntry("1", false);
        // The second round gets no server, so the upload fails after the screen is gone.
        pointBoardAt(CLOSED_PORT);
        controller = openBoard();
        // The fragment is captured before it is destroyed, so its isRunning flag can still be read
        // afterwards.
        BoardFragment board = board(controller.get());
        leaveDuringSync(controller);
        // The failed upload clears entry 1's boarded flag and the fragment's isRunning flag ends
        // false, with no screen to show a toast on.
        waitFor(() -> !boarded("1") && !(Boolean) AppTestSupport.field(board, "isRunning"));
    }

    /** Sync, and the screen goes (a rotation, say) before any answer comes. */
    private static void leaveDuringSync(ActivityController<MainActivity> controller) throws Exception {
        awaitFetch(controller);
        // Sync is sent through the activity's menu, and the screen is destroyed at once on the
        // next line, before any answer.
        AppTestSupport.menu(controller.get()).performIdentifierAction(SYNC, 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void anonymousPostingSendsTheEmailHash() throws Exception {
        // With anonymous posting on, the upload carries Constant.getEmailHash of the user's email
        // and not the email itself.
        new Preference(AppTestSupport.context()).setAnonymousPost(true);
        storeEntry("1", false);
        ActivityController<MainActivity> controller = openBoard();
        sync(controller);
        waitFor(() -> boardContent().length() == 1);
        assertEquals(Constant.getEmailHash(EMAIL), boardContent().getJSONObject(0).getString("email"));
    }

    @Test
    public void failedOrRefusedUploadsAreRetriedOnTheNextSync() throws Exception {
        storeEntry("1", false);
        // A loopback server on a free port answers every path with HTTP 200 and result "busy", so
        // the app gets a well-formed answer that is not a success.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"result\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            pointBoardAt("http://127.0.0.1:" + refusing.getAddress().getPort());
            ActivityController<MainActivity> controller = openBoard();
            // Sync marks the entry boarded before it posts; the answer sets it back.
            sync(controller);
            // The "busy" answer clears the boarded flag that Sync set before posting.
            waitFor(() -> !boarded("1"));

            pointBoardAt(CLOSED_PORT);
            // The refresh lets the pending fetch finish, so the next Sync is not ignored.
            refresh(controller);
            sync(controller);
            // With no server, the failed connection also clears the boarded flag.
            waitFor(() -> !boarded("1"));

            pointBoardAt(server.getUrl());
            refresh(controller);
            sync(controller);
            // With the real server back, the same entry is uploaded once and stays boarded.
            waitFor(() -> boardContent().length() == 1 && boarded("1"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            refusing.stop(0);
        }
    }
}
