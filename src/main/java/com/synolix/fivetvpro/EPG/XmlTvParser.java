package com.synolix.fivetvpro.EPG;

import android.util.Log;
import android.util.Xml;

import com.synolix.fivetvpro.Util.Config;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads the guide the downloads write to /data/data/<BUNDLE_ID>/epg.xml (XMLTV). */
public class XmlTvParser {
    public List<XmlTvProgram> programs = new ArrayList<>();

    /** One programme element; start and stop as XMLTV has them ("yyyyMMddHHmmss +zzzz"). */
    public static class XmlTvProgram {
        public String channel;
        public String start;
        public String stop;
        public String title;
    }

    /** The file's programmes; none when it is missing or unreadable. */
    public static XmlTvParser parse() {
        XmlTvParser result = new XmlTvParser();
        try {
            FileInputStream in = new FileInputStream("/data/data/" + Config.BUNDLE_ID + "/epg.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                XmlTvProgram program = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("programme")) {
                        program = new XmlTvProgram();
                        program.channel = parser.getAttributeValue(null, "channel");
                        program.start = parser.getAttributeValue(null, "start");
                        program.stop = parser.getAttributeValue(null, "stop");
                    } else if (event == XmlPullParser.START_TAG && parser.getName().equals("title") && program != null) {
                        program.title = parser.nextText();
                    } else if (event == XmlPullParser.END_TAG && parser.getName().equals("programme")) {
                        result.programs.add(program);
                        program = null;
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d("XCIPTV_TAG", "EPG parse failed: " + e.getMessage());
        }
        return result;
    }
}
