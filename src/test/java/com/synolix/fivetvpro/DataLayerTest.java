/*
 * Exercises the two SQLite helpers and the XMLTV reader directly under Robolectric, with no screen
 * involved. Each test builds its own ContentDatabase or DatabaseHelper on the application context
 * and fills it from JSON or from argument lists. It then checks what the read methods return, and
 * for channels and resume positions what is left after the clearing calls. The XMLTV test first
 * writes a small guide file into the app's data directory, because XmlTvParser.parse takes no
 * path.
 */
package com.synolix.fivetvpro;

import android.app.Application;

import com.synolix.fivetvpro.EPG.XmlTvParser;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.TwelveFieldRecord;
import com.synolix.fivetvpro.model.TwelveStringRecord;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the screens rest on: channel lists per category, resume positions, favourites, the XMLTV reader. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Context for every database helper the tests create.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelsByCategoryAndType() throws Exception {
        ContentDatabase db = new ContentDatabase(app);
        // Two categories with ids 1 and 2; parent_id is given as a number while the ids are
        // strings.
        db.addLiveCategories(new JSONArray("[{\"category_id\":\"1\",\"category_name\":\"NEWS\",\"parent_id\":0},"
                + "{\"category_id\":\"2\",\"category_name\":\"RADIO\",\"parent_id\":0}]"));
        // Stream A carries all twelve fields; B and C give only num, name, stream_type, stream_id
        // and category_id, and no assertion reads their other fields.
        db.addLiveStreams(new JSONArray("["
                + "{\"num\":1,\"name\":\"A\",\"stream_type\":\"live\",\"stream_id\":7,\"stream_icon\":\"i\",\"epg_channel_id\":\"a.tv\","
                + "\"added\":\"5\",\"category_id\":\"1\",\"custom_sid\":\"\",\"tv_archive\":1,\"direct_source\":\"\",\"tv_archive_duration\":3},"
                + "{\"num\":2,\"name\":\"B\",\"stream_type\":\"radio_streams\",\"stream_id\":8,\"category_id\":\"1\"},"
                + "{\"num\":3,\"name\":\"C\",\"stream_type\":\"radio_streams\",\"stream_id\":9,\"category_id\":\"2\"}]"));

        // Index 1 is RADIO, the second category added.
        assertEquals("RADIO", db.getCategories().get(1).getSecond());
        // "all" keeps every stream type, so category "1" yields A (live) and B (radio_streams): 2
        // rows, A first.
        ArrayList<TwelveFieldRecord> news = db.getChannels("all", "1");
        assertEquals(2, news.size());
        TwelveFieldRecord a = news.get(0);
        // The twelve getters follow the JSON keys in order: num, name, stream_type, stream_id,
        // stream_icon, epg_channel_id, added, category_id, custom_sid, tv_archive, direct_source,
        // tv_archive_duration; the empty custom_sid and direct_source become the empty segments
        // between pipes.
        assertEquals("1|A|live|7|i|a.tv|5|1||1||3", a.getFirst() + "|" + a.getSecond() + "|" + a.getThird() + "|" + a.getFourth()
                + "|" + a.getFifth() + "|" + a.getSixth() + "|" + a.getSeventh() + "|" + a.getEighth() + "|" + a.getNinth()
                + "|" + a.getTenth() + "|" + a.getEleventh() + "|" + a.getTwelfth());
        // Any type other than "all" also filters on stream_type, so only B is left in category 1.
        assertEquals("B", db.getChannels("radio_streams", "1").get(0).getSecond());
        // Category 2 holds only C.
        assertEquals(1, db.getChannels("all", "2").size());
        // Counts all three streams, whatever their type or category.
        assertEquals(3, db.getTvChannelCount());

        // clearLiveStreams empties the streams but leaves both categories; only clearAll removes
        // those too.
        db.clearLiveStreams();
        assertEquals(0, db.getTvChannelCount());
        assertEquals(2, db.getCategories().size());
        db.clearAll();
        assertEquals(0, db.getCategories().size());
    }

    @Test
    public void resumePositions() {
        ContentDatabase db = new ContentDatabase(app);
        // A stream with no stored position reads as 0.
        assertEquals(0, db.getResumePosition("101", "IJK"));
        db.addResumePosition("IJK", "101", "20000");
        // A second add for the same engine and stream replaces the first: 30000, not 20000.
        db.addResumePosition("IJK", "101", "30000");
        db.addResumePosition("EXO", "201", "40000");
        assertEquals(30000, db.getResumePosition("101", "IJK"));
        // Positions are kept per engine, so stream 101 has none under EXO.
        assertEquals(0, db.getResumePosition("101", "EXO"));
        // Deleting by stream id alone removes the IJK entry.
        db.deleteResumePosition("101");
        assertEquals(0, db.getResumePosition("101", "IJK"));
        // deleteAllContent also removes the EXO entry for stream 201.
        db.deleteAllContent();
        assertEquals(0, db.getResumePosition("201", "EXO"));
    }

    @Test
    public void favouritesAddAndRemove() {
        DatabaseHelper db = new DatabaseHelper(app);
        // The twelve arguments follow the same field order as the channel records above.
        db.addFavourite("1", "A", "live", "7", "i", "a.tv", "5", "1", "", "1", "", "3");
        db.addFavourite("2", "B", "live", "8", "", "b.tv", "5", "1", "", "0", "", "0");
        ArrayList<TwelveStringRecord> favourites = db.getFavourites();
        assertEquals(2, favourites.size());
        TwelveStringRecord a = favourites.get(0);
        assertEquals("1|A|live|7|i|a.tv|5|1||1||3", a.getFirst() + "|" + a.getSecond() + "|" + a.getThird() + "|" + a.getFourth()
                + "|" + a.getFifth() + "|" + a.getSixth() + "|" + a.getSeventh() + "|" + a.getEighth() + "|" + a.getNinth()
                + "|" + a.getTenth() + "|" + a.getEleventh() + "|" + a.getTwelfth());

        // removeFavorite takes the stream id (the fourth field), not num, so "7" removes A and
        // leaves B.
        db.removeFavorite("7");
        assertEquals("8", db.getFavourites().get(0).getFourth());
        assertEquals(1, db.getFavourites().size());
    }

    @Test
    public void xmlTvParserReadsTheDownloadedGuide() throws Exception {
        // XmlTvParser.parse takes no path, so the guide is written as epg.xml into the app's data
        // directory named by Config.BUNDLE_ID.
        File dir = new File("/data/data/" + Config.BUNDLE_ID);
        dir.mkdir();
        FileOutputStream out = new FileOutputStream(new File(dir, "epg.xml"));
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv><channel id=\"a.tv\"><display-name>A</display-name></channel>"
                + "<programme start=\"20240101100000 +0000\" stop=\"20240101110000 +0000\" channel=\"a.tv\">"
                + "<title lang=\"en\">Morning</title><desc>About it</desc></programme>"
                + "<programme start=\"20240101110000 +0000\" stop=\"20240101120000 +0000\" channel=\"b.tv\"><title>Noon</title></programme>"
                + "</tv>").getBytes(StandardCharsets.UTF_8));
        out.close();

        List<XmlTvParser.XmlTvProgram> programs = XmlTvParser.parse().programs;

        // Both programmes are kept, b.tv's included, although the file declares only channel a.tv.
        assertEquals(2, programs.size());
        XmlTvParser.XmlTvProgram first = programs.get(0);
        // start and stop come back as the raw XMLTV strings, offset included; desc and the title's
        // lang are not checked.
        assertEquals("a.tv|20240101100000 +0000|20240101110000 +0000|Morning", first.channel + "|" + first.start + "|" + first.stop + "|" + first.title);
        assertEquals("b.tv", programs.get(1).channel);
    }
}
