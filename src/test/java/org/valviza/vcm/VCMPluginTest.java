/*
 * Drives the whole plug-in through scripted console lines and asserts on the printed transcript,
 * either as exact multi-line substrings that pin the order of outputs or as occurrence counts. The
 * run helper hands the server one step at a time and applies config edits between steps. A test
 * can therefore change config.yml on disk and then issue /vcm reload, or start a second run on the
 * same folder to see what a fresh start reads.
 */
package org.valviza.vcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// Each test runs console lines on the stand-in server with the plug-in from target/classes.
class VCMPluginTest {
    /**
     * The text that follows a player's name when a megaphone built from the default config is
     * handed out; counting it tells how many default megaphones were given.
     */
    private static final String GIVEN = " receives: CARROT_ON_A_STICK \"<!italic><gold>Megaphone\" lore [] model [] tags [vcm:megaphone]";
    private static final String OFF = "Alex chat: <red>The megaphone was turned off.";

    /**
     * JUnit gives each test method a new folder, so two run calls in one test share config.yml,
     * but separate tests never do.
     */
    @TempDir
    Path dir;

    // A String[] {from, to} step edits config.yml when it is reached.
    private String run(boolean voicechat, Object... steps) throws Exception {
        // An edit step reads this file, so it must come after the plug-in has written the file, or
        // Files.readString throws.
        Path config = dir.resolve("plugins/VCM/config.yml");
        Iterator<Object> it = List.of(steps).iterator();
        // Reader.nullReader is there only to satisfy the constructor, because readLine is
        // overridden to hand out steps and to return null, the usual end of input, once none are
        // left.
        BufferedReader in = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() throws IOException {
                // Edit steps return no line, so the loop applies them and keeps going. For steps
                // "/vcm", {from, to} the first call returns "/vcm", and the second applies the
                // edit and then returns null.
                while (it.hasNext()) {
                    Object step = it.next();
                    if (step instanceof String line) return line;
                    // Any step that is not a String must be a String[] of two elements, or the
                    // cast or the index fails.
                    String[] edit = (String[]) step;
                    // String.replace changes every occurrence and does nothing when the text is
                    // absent, so a misspelt edit silently leaves the config as it was.
                    Files.writeString(config, Files.readString(config).replace(edit[0], edit[1]));
                }
                return null;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer.run(dir.resolve("plugins").toFile(), new File("target/classes"), voicechat, in,
                new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Counts non-overlapping occurrences by the length lost when they are removed: "ab ab" minus
     * "ab" loses 4 characters, and 4 / 2 = 2. An empty part divides by zero.
     */
    private static int count(String text, String part) {
        return (text.length() - text.replace(part, "").length()) / part.length();
    }

    @Test
    void bannerOnlyOnFirstStartAndAnEditedConfigStays() throws Exception {
        String first = run(true, "/vcm", new String[] {"squeak-on-use: true", "squeak-on-use: false"});
        assertTrue(first.contains("Thank you for installing"));
        assertTrue(first.contains("[VCM] Command registered: vcm → VCMCommandManager\n[VCM] VCM has been started!"));
        assertFalse(first.contains("Unknown command"));
        // Same folder, so this start finds the config the first run edited, with squeak-on-use
        // false, and the toggle plays no bat sound.
        String second = run(true, "join Alex", "op Alex", "Alex /vcm give", "Alex use");
        assertFalse(second.contains("Thank you"));
        assertFalse(second.contains("ENTITY_BAT_TAKEOFF"));
    }

    @Test
    void withoutVoiceChatThePluginDisablesItself() throws Exception {
        String out = run(false, "/vcm");
        assertTrue(out.contains("[VCM] SEVERE: Failed to register VCM voice chat plugin!"));
        // Once disabled, /vcm is no longer a known command at all.
        assertTrue(out.contains("[VCM] VCM has been disabled!\n> /vcm\nCONSOLE chat: <red>Unknown command: /vcm"));
    }

    @Test
    void dispatcherListsRefusesAndRejects() throws Exception {
        String out = run(true, "join Alex", "op Alex", "join Sam", "Alex /vcm", "Sam /vcm", "Sam /vcm reload",
                "Alex /vcm nothing", "Alex tab vcm r", "Sam tab vcm");
        // Sam is not op, so his /vcm prints no help line, which is why his two prompts sit next to
        // each other before the refusal.
        assertTrue(out.contains("player.\nAlex chat: <gold>/vcm reload - Reload VCM config.\n> Sam /vcm\n> Sam /vcm reload\nSam chat: <red>You do not"));
        assertTrue(out.contains("Alex chat: <red>Unknown subcommand"));
        assertTrue(out.contains("Alex tab: [reload]\n> Sam tab vcm\nSam tab: []"));
    }

    @Test
    void reloadRereadsTheConfig() throws Exception {
        String out = run(true, "join Alex", "op Alex", "Alex /vcm give", new String[] {"<gold>Megaphone", "<red>Loud"},
                "Alex /vcm give", "Alex /vcm reload", "Alex /vcm give");
        // Two of three: the edit alone changes nothing until /vcm reload, so only the third give
        // carries the red name.
        assertEquals(2, count(out, GIVEN));
        assertTrue(out.contains("reloaded!\n> Alex /vcm give\nAlex receives: CARROT_ON_A_STICK \"<!italic><red>Loud"));
    }

    @Test
    void giveHandsOutTheTaggedMegaphone() throws Exception {
        String out = run(true, "join Alex", "op Alex", "Alex /vcm give", "/vcm give Nobody", "/vcm give",
                new String[] {"CARROT_ON_A_STICK", "NO_SUCH_ITEM"}, "/vcm reload", "/vcm give Alex");
        assertTrue(out.contains("Alex" + GIVEN + " in slot 0\nAlex chat: <green>Gave a megaphone to Alex."));
        assertTrue(out.contains("<red>Player Nobody is not online.\n> /vcm give\nCONSOLE chat: <red>The console must name"));
        // After reload the unknown material falls back to the carrot with a warning, and the new
        // stack lands in slot 1 because slot 0 already holds one.
        assertTrue(out.contains("WARNING: Invalid material 'NO_SUCH_ITEM' for megaphone, falling back to CARROT_ON_A_STICK\nAlex" + GIVEN + " in slot 1"));
    }

    @Test
    void rightClickTogglesOnlyWithPermission() throws Exception {
        String out = run(true, "join Alex", "op Alex", "join Sam", "Alex /vcm give", "/vcm give Sam", "Sam use",
                "Alex use", "Alex use", "Alex slot 1", "Alex use");
        assertTrue(out.contains("> Sam use\nSam sound: BLOCK_NOTE_BLOCK_HARP volume 100.0 pitch 1.0\nSam chat: <red>You do not have sufficient rights to use this!\n> "));
        assertTrue(out.contains("> Alex use\nAlex sound: ENTITY_BAT_TAKEOFF volume 1.0 pitch 1.2\nAlex chat: <green>The megaphone was turned on.\n> Alex use\n" + OFF));
        // The carrot's own use never happens; an empty hand toggles nothing.
        assertTrue(out.contains("> Alex slot 1\n> Alex use\nAlex used AIR\n"));
        // Only the empty-hand click is reported as used; every click with a megaphone, including
        // Sam's refused one, produces no such line.
        assertEquals(1, count(out, " used "));
    }

    @Test
    void leavingTheHandSwitchesOffOnce() throws Exception {
        // All nine runs share this test's folder and none edits the config.
        for (String line : new String[] {"slot 1", "swap", "click 5", "drag 6", "drop", "die", "kick", "quit", "world nether"}) {
            String out = run(true, "join Alex", "op Alex", "Alex /vcm give", "Alex use", "Alex " + line, "wait 1");
            // A world change must leave the megaphone on; every other way out of the hand must
            // switch it off exactly once, never twice.
            assertEquals(line.startsWith("world") ? 0 : 1, count(out, OFF), line);
        }
    }

    @Test
    void actionBarListsLiveSpeakersWhileEnabled() throws Exception {
        String out = run(true, "join Alex", "op Alex", "join Sam", "op Sam", "Alex /vcm give", "Sam /vcm give", "wait 20",
                "Alex use", "Sam use", "wait 20", new String[] {"enabled: true", "enabled: false"}, "/vcm reload", "wait 40");
        assertTrue(out.contains("> wait 20\nAlex action bar: Now in live: Alex, Sam\nSam action bar: Now in live: Alex, Sam\n> "));
        // Exactly the two lines above: none while nobody is live, and none during wait 40 after
        // enabled: false has been reloaded.
        assertEquals(2, count(out, "action bar"));
    }

    @Test
    void voiceCategoryComesFromConfig() throws Exception {
        String first = run(true, "wait 0", new String[] {"name: Megaphone", "name: Horn"});
        assertTrue(first.contains("Voice chat registered Category[id=vcm_megaphone, name=Megaphone, description=Megaphone audio]"));
        // A second start on the same folder picks up the edited name without any reload.
        assertTrue(run(true).contains("Category[id=vcm_megaphone, name=Horn, description=Megaphone audio]"));
    }

    @Test
    void liveSpeakerReachesEveryoneElseWithEffectsOrRaw() throws Exception {
        String out = run(true, "join Alex", "op Alex", "join Sam", "join Kim", "Alex /vcm give", "Alex talk 1000 2", "Alex use",
                "Alex talk 1000 5", "Alex talk 100 5", new String[] {"process-voice: true", "process-voice: false"}, "/vcm reload",
                "Alex talk 100 4", "Alex use", "Alex talk 100 1");
        assertFalse(out.contains("Alex hears"));
        // Reading the second number of each talk line as frames, 5 + 5 + 4 = 14 reach each
        // listener while the megaphone is on, and the 2 frames before the first use and the 1
        // after the second use reach no one.
        assertEquals(14, count(out, "Sam hears: 960 samples"));
        assertEquals(14, count(out, "Kim hears: 960 samples"));
        assertTrue(lastRms(out, "Alex talk 1000 5") > 0.5);
        assertTrue(lastRms(out, "Alex talk 100 5") < 0.15);
        // The same quiet talk measures below 0.15 with processing and about 0.35 raw after
        // process-voice is turned off.
        assertEquals(0.35, lastRms(out, "Alex talk 100 4"), 0.05);
    }

    // Of the last frame heard after the console line, once filters and codec have settled
    private static double lastRms(String out, String line) {
        // Takes the output from the echoed console line up to the next prompt; the line must
        // appear, or indexOf gives -1 and substring throws.
        String part = out.substring(out.indexOf("> " + line + "\n")).split("\n> ")[0];
        // Parses the number between the last "rms " and the category suffix, so the measured frame
        // is the last one of that talk.
        return Double.parseDouble(part.substring(part.lastIndexOf("rms ") + 4, part.lastIndexOf(" (category vcm_megaphone)")));
    }
}
