/*
 * Fills the vote table with three votes, opens the voting screen through VotingTest.evm, and
 * prints it as text and as Excel. The print helper taps Print and a format, waits for the progress
 * dialog to give way to a share chooser, and returns the single VOTES- file of that extension in
 * the external files dir, checked against the shared content URI and the saved toast. Text lines
 * and spreadsheet rows are then compared, in order, with the votes read back from the database.
 */
package ad.virtualverse.votingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import ad.virtualverse.votingmachine.model.Vote;
import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.SP;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    @Before
    public void setUp() throws Exception {
        // Each test has its own external files dir, so FileProvider's cached roots are cleared;
        // otherwise the shared URI would resolve against a stale dir.
        Host.freshFileProvider();
    }

    MainActivity main;

    /** Print -> (Text or Excel): the progress dialog shows, then the file is saved and shared. */
    File print(int choice, String ext) throws Exception {
        main.findViewById(R.id.bt_print).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof AlertDialog && progress.isShowing());
        // Saving runs off the main thread, so the looper is pumped until an activity start is
        // queued, which is the share chooser.
        Host.idleUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        assertFalse(progress.isShowing());

        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("ad.virtualverse.votingmachine.fileprovider", uri.getAuthority());

        // Exactly one match per extension is expected; the .txt and .xls endings differ, so the
        // second print does not count the first file.
        File[] files = main.getExternalFilesDir("").listFiles((d, n) -> n.startsWith("VOTES-") && n.endsWith(ext));
        assertEquals(1, files.length);
        assertTrue(uri.getPath().endsWith("/" + files[0].getName()));
        assertEquals("File is saved as " + files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        return files[0];
    }

    @Test
    public void printTextAndExcel() throws Exception {
        MyDataBase db = new MyDataBase(Host.app());
        db.insertVotingData("voter", "Ann");
        db.insertVotingData("voter", "Bob");
        db.insertVotingData("voter", "Ann");
        List<Vote> votes = db.getVotingDataFull();
        SP.saveCoverIsOpen2(Host.app(), true);
        main = VotingTest.evm();

        List<String> lines = Files.readAllLines(print(R.id.v_text, ".txt").toPath());
        // Blank lines are dropped so only the three vote lines remain to compare.
        lines.removeIf(String::isEmpty);
        assertEquals(3, lines.size());
        for (int i = 0; i < 3; i++) {
            assertEquals((i + 1) + ".   " + votes.get(i).time + "      Voter Name -  voter      Candidate Name -  "
                    + votes.get(i).candidate, lines.get(i));
        }

        File xls = print(R.id.v_excel, ".xls");
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            Sheet sheet = book.getSheetAt(0);
            // getLastRowNum is zero-based, so 3 means a header row plus three vote rows.
            assertEquals(3, sheet.getLastRowNum());
            assertEquals("[a$voter_name, b$candidate_name, c$voting_time]", row(sheet.getRow(0)));
            for (int i = 0; i < 3; i++) {
                assertEquals("[voter, " + votes.get(i).candidate + ", " + votes.get(i).time + "]", row(sheet.getRow(i + 1)));
            }
        }
    }

    static String row(Row row) {
        StringBuilder s = new StringBuilder();
        // Joins the string values of the row's cells as "[a, b, c]"; the first cell opens the
        // bracket because the builder is still empty then.
        row.forEach(c -> s.append(s.length() == 0 ? "[" : ", ").append(c.getStringCellValue()));
        return s.append("]").toString();
    }
}
