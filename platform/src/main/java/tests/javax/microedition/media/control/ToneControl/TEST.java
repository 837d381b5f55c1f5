/*
 * Exercises ToneControl.setSequence on players created from each locator that getURLS returns. The
 * tests check that well-formed tone sequences are accepted and that malformed ones are rejected
 * with IllegalArgumentException. Every test method follows the same path: create and realize a
 * Player, fetch its ToneControl, decide whether a missing control is a failure or a skip, feed one
 * or more byte sequences, and close the player in a finally block. Each sequence starts with a
 * version pair, then holds pairs made of a note or a negative command code followed by one
 * argument byte. The constructor fills the protected fields through initFields, and the getURLS
 * and isControlSupported hooks decide which locators run and which of them may lack the control.
 */
package tests.javax.microedition.media.control.ToneControl;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import junit.framework.TestCase;

/**
 * JUnit 3 test case. JUnit builds a separate instance for each public test method, so the
 * constructor, and with it initFields, runs again before every test.
 */
public class TEST extends TestCase {
    /**
     * Key passed as the control type to isControlSupported when deciding whether a locator must
     * offer ToneControl; initFields sets it to "Tone".
     */
    protected String TONE;
    protected String VOLUME;
    /**
     * Locator of the tone generator device. It is the only URL getURLS returns by default, and
     * every test compares each URL against it to decide whether a missing ToneControl is fatal.
     */
    protected String TONE_DEVICE_LOCATOR;

    /**
     * Returns a one-element array, so by default each test loop runs exactly once, on the tone
     * device. The else branch for other locators is reached only when a subclass overrides this
     * method with more URLs.
     */
    protected String[] getURLS() {
        return new String[] {TONE_DEVICE_LOCATOR};
    }
    
    /**
     * Returns true for every URL and control type. Because of that, the tone-device check on the
     * Tone keyword never fails, and for any other locator a missing ToneControl always fails
     * rather than being skipped. A protected override can change both outcomes.
     */
    protected boolean isControlSupported(String url, String controlType) {
        return true;
    }

    /**
     * Plays a melody, then checks that a second setSequence is refused with IllegalStateException
     * while the player is started. Once block 0 is expanded twice, mySequence0 holds 29 note or
     * rest entries (8 + 8 from the block, then 8 + 5 more).
     */
    public void test_ToneControl0002() {
        
         // The URL list is fetched once per test, and a single Player variable is reused across
         // iterations.
         String[] urls = getURLS();
         Player p = null;
         
         // Note numbers built from C4 = 60 by semitone offsets: D4 = 62, E4 = 64, G4 = 67. All of
         // them fit a byte, so the (byte) casts below keep them unchanged.
         int C4 = 60;
         int D4 = C4 + 2;
         int E4 = C4 + 4;
         int G4 = C4 + 7;
         // REST (-1) takes a duration like a note. The other negative values are command codes,
         // each followed by one argument: a version, a tempo or a block number.
         int REST = -1;
         // Argument placed after SET_TEMPO in mySequence0. It is a small positive value, so the
         // cast to byte does not alter it.
         int TEMPO = 30;
         // Command codes from -2 down to -7. BLOCK_START, BLOCK_END and PLAY_BLOCK each take the
         // block number 0 as their argument in mySequence0.
         int VERSION = -2;
         int SET_TEMPO = -3;
         int BLOCK_START = -5;
         int BLOCK_END = -6;
         int PLAY_BLOCK = -7;
         // Duration byte shared by every note and rest in mySequence0.
         int d = 8;

         // version 1, tempo, block 0 definition, then the rest of the melody with block 0 played twice
         byte[] mySequence0 = new byte[] {
             (byte) VERSION, (byte) 1, (byte) SET_TEMPO, (byte) TEMPO,
             (byte) BLOCK_START, (byte) 0,
             (byte) E4, (byte) d, (byte) D4, (byte) d, (byte) C4, (byte) d,
             (byte) E4, (byte) d, (byte) E4, (byte) d, (byte) E4, (byte) d,
             (byte) E4, (byte) d, (byte) REST, (byte) d,
             (byte) BLOCK_END, (byte) 0,
             (byte) PLAY_BLOCK, (byte) 0,
             (byte) D4, (byte) d, (byte) D4, (byte) d, (byte) D4, (byte) d,
             (byte) REST, (byte) d,
             (byte) E4, (byte) d, (byte) G4, (byte) d, (byte) G4, (byte) d,
             (byte) REST, (byte) d,
             (byte) PLAY_BLOCK, (byte) 0,
             (byte) D4, (byte) d, (byte) D4, (byte) d, (byte) E4, (byte) d,
             (byte) D4, (byte) d, (byte) C4, (byte) d,
         };

         // Short valid sequence: version 1, then C4 and E4 with duration d. It is used only for
         // the second call, so an IllegalArgumentException for it fails the test instead of
         // counting as the expected refusal.
         byte[] mySequence1 = new byte[] {
             (byte) VERSION, (byte) 1,
             (byte) C4, (byte) d, (byte) E4, (byte) d,
         };
         // Each locator gets its own player. The finally block closes p before the next iteration
         // reassigns it.
         for (int i = 0; i < urls.length; i++) {
             try {
                 // Creation and realization happen before the control lookup. getControl needs a
                 // realized player, and fail throws, so the code after these catch clauses runs
                 // only when realize succeeded.
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 // On the first iteration p is still null when createPlayer throws, hence the
                 // guard before close.
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                // getControl returns null when the player lacks the control, and the cast passes
                // null through. The branches below turn that null into a failure or a skip
                // depending on the locator.
                ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 // The tone device must always offer ToneControl. For other locators, a missing
                 // control is tolerated only when isControlSupported reports that the URL lacks
                 // Tone.
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     // With the base isControlSupported this check never fails. It matters only
                     // for an override that returns false for the tone device.
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        // A null control is a failure only if the URL is declared to support Tone.
                        // Otherwise the locator is simply skipped.
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        // continue still runs the finally block, so the player is closed before
                        // moving on to the next URL.
                        continue;
                    }
                }
                 try {
                     // The first sequence is set while the player is only realized and not yet
                     // started. Either exception here fails the test with the URL in the message.
                     tc.setSequence(mySequence0);
                } catch (IllegalArgumentException iae) {
                    fail("URL: " + urls[i] +
                         " Could not set sequence: " + iae);
                } catch (IllegalStateException ise) {
                    fail("URL: " + urls[i] +
                         " Could not set sequence: " + ise);
                }
                try {
                    // start on a realized player prefetches it implicitly, which is why a
                    // MediaException here is reported as a prefetch failure.
                    p.start();
                } catch(MediaException mex) {
                    fail("URL: " + urls[i] + " Media exception during prefetch: " + mex);
                }
                // setting a sequence on a started player is expected to throw IllegalStateException
                try {
                    // Called right after start returns, while playback of mySequence0 has begun.
                    // IllegalStateException is the passing outcome.
                    tc.setSequence(mySequence1);
                } catch (IllegalArgumentException iae) {
                    fail("URL: " + urls[i] + " Unexpected exception: " + iae);
                } catch (IllegalStateException ise) {
                    // This is the expected refusal. continue skips the state check below, and the
                    // finally block still closes the player.
                    continue;
                }
                // Reached only when the second setSequence returned normally. The iteration fails
                // only if the player is still STARTED, so a player that has already left that
                // state passes without an error.
                if(p.getState() == Player.STARTED) {
                    fail("URL: " + urls[i] + " IllegalStateException not thrown");
                }
            } finally {
               // Runs on every exit from the iteration, including continue and the exception
               // thrown by fail, so no player outlives its iteration.
               if(p != null){ p.close();}
            }
         }
    }
    /**
     * Checks that setSequence rejects each listed tempo argument. Every value gets its own
     * sequence and must raise IllegalArgumentException.
     */
    public void test_ToneControl0004() {
         String[] urls = getURLS();
         Player p = null;

         // Tempo bytes expected to be invalid, from the byte minimum -0x80 (-128) up to 4.
         // setSequence must reject every one of these nine values.
         byte[] badTempoValues = new byte[] {
            -0x80,
            -0x7f,
            -10,
            -1,
            0,
            1,
            2,
            3,
            4,
         };

         // Same per-URL setup as test_ToneControl0002: create, realize, fail on MediaException or
         // IOException after closing any held player.
         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                // Control lookup and the skip-or-fail decision are identical in every test. Only
                // the sequences fed afterwards differ.
                ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                     // Each bad value gets a fresh six-byte sequence: version 1, the tempo command
                     // -3 with the value under test, then note 60 with duration 30. That leaves
                     // the tempo byte as the only part that can make the sequence invalid.
                     for (int j = 0; j < badTempoValues.length; j++) {
                         try {
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, (byte) -3, // version 1, tempo
                                 (byte) badTempoValues[j], (byte) 60, (byte) 30,
                             };

                             // The player stays realized and is never started here, so an
                             // exception from this call should come from the sequence content.
                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                            //success
                            continue;
                        } catch (IllegalStateException ise) {
                             // An IllegalStateException is not accepted as a rejection. j in the
                             // message identifies which entry of badTempoValues was being tried.
                             fail("URL: " + urls[i] +
                             " Unexpected exception for sequence: " + j + " -  "+ ise);
                        }
                        // Reached only when setSequence returned normally, because one catch
                        // clause continues and the other fails. It reports the bad value that was
                        // accepted.
                        fail("URL: " + urls[i] +
                             " IllegalArgumentException not thrown for sequence: " + j);
                    }
            } finally {
               // Closes the player whether the loop finished, a fail was thrown, or the
               // null-control branch continued.
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that every resolution in the listed range is accepted by setSequence.
     */
    public void test_ToneControl0005() {
         String[] urls = getURLS();
         Player p = null;
         // Twelve resolution bytes covering 1 to the byte maximum 127, with the low end packed
         // densely around 1, 2, 3 and 5.
         byte[] goodResolutionValues = new byte[] {
            1,
            2,
            3,
            5,
            10,
            25,
            50,
            75,
            100,
            120,
            126,
            127
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                     // Replays one sequence shape per value on the same ToneControl. Each call
                     // replaces the previous sequence, so the values do not affect one another.
                     for (int j = 0; j < goodResolutionValues.length; j++) {
                         try {
                             // Version 1, then the resolution command -4 with the value under
                             // test, then note 60 with duration 30.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, (byte) -4, // resolution
                                 (byte) goodResolutionValues[j], (byte) 60, (byte) 30,
                             };

                             // Any exception fails the test at the first rejected value. No other
                             // check follows, so a returned call counts as acceptance.
                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                             fail("URL: " + urls[i] +
                                " Could not set sequence: " + j + " -  " +iae);
                        } catch (IllegalStateException ise) {
                             fail("URL: " + urls[i] +
                             " Could not set sequence: " + j + " -  "+ ise);
                        }
                    }
            } finally {
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that each non-positive resolution is rejected with IllegalArgumentException.
     */
    public void test_ToneControl0006() {
         String[] urls = getURLS();
         Player p = null;

         // Resolutions from -128 up to 0. Together with the accepted list in test_ToneControl0005,
         // they place the boundary between 0 and 1.
         byte[] badResolutionValues = new byte[] {
            -0x80,
            -0x7f,
            -0x40,
            -10,
            -5,
            -3,
            -2,
            -1,
            0
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                 ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                     for (int j = 0; j < badResolutionValues.length; j++) {
                         try {
                             // Same layout as the accepted-resolution test, so only the sign and
                             // size of the fourth byte differ between the two tests.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, (byte) -4, // resolution
                                 (byte) badResolutionValues[j], (byte) 60, (byte) 30,
                             };

                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                            //success
                            continue;
                        } catch (IllegalStateException ise) {
                             // IllegalStateException counts as a failure here, just as in the
                             // other rejection tests.
                             fail("URL: " + urls[i] +
                             " Unexpected exception for sequence: " + j + " -  "+ ise);
                        }
                        // Only reached when the bad resolution was accepted. j points at the
                        // offending entry of badResolutionValues.
                        fail("URL: " + urls[i] +
                             " IllegalArgumentException not thrown for sequence: " + j);
                    }
            } finally {
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that block numbers from 0 to 127 are accepted when a block is defined, closed and
     * played.
     */
    public void test_ToneControl0007() {
         String[] urls = getURLS();
         Player p = null;
         // Thirteen block numbers starting at 0, the number used for the melody block in
         // test_ToneControl0002, up to the byte maximum 127.
         byte[] goodBlockValues = new byte[] {
            0,
            1,
            2,
            3,
            5,
            10,
            25,
            50,
            75,
            100,
            120,
            126,
            127
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                     // Each value uses the same realized player. A block defined by an earlier
                     // call is replaced along with the rest of that sequence on the next call.
                     for (int j = 0; j < goodBlockValues.length; j++) {
                         try {
                             // Ten bytes: version 1, the block start -5 with number j, one note
                             // (60, 30), the block end -6 with the same number, then the play
                             // command -7 for that block. The start, end and play commands
                             // therefore all agree on the number under test.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, (byte) -5, // block start
                                 (byte) goodBlockValues[j], (byte) 60, (byte) 30,
                                 (byte) -6, (byte) goodBlockValues[j], // block end
                                 (byte) -7, (byte) goodBlockValues[j],
                             };

                             // Any exception fails the test, naming the index j of the rejected
                             // block number.
                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                             fail("URL: " + urls[i] +
                                " Could not set sequence: " + j + " -  " +iae);
                        } catch (IllegalStateException ise) {
                             fail("URL: " + urls[i] +
                             " Could not set sequence: " + j + " -  "+ ise);
                        }
                    }
            } finally {
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that a negative block number makes setSequence throw IllegalArgumentException.
     */
    public void test_ToneControl0008() {
         String[] urls = getURLS();
         Player p = null;

         // Nine negative block numbers from -128 to -1. Several of them, such as -2, -3 and -8,
         // are bytes this file also uses as command codes.
         byte[] badBlockValues = new byte[] {
            -0x80,
            -0x7f,
            -0x40,
            -0x10,
            -8,
            -4,
            -3,
            -2,
            -1
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                 ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                     for (int j = 0; j < badBlockValues.length; j++) {
                         try {
                             // The same bad value fills the start, end and play positions. The
                             // rejection may come from any of the three, and the test only
                             // requires that one occurs.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, (byte) -5, // block_start
                                 (byte) badBlockValues[j], (byte) 60, (byte) 30,
                                 (byte) -6, (byte) badBlockValues[j], // block end
                                 (byte) -7, (byte) badBlockValues[j],
                             };
                             tc.setSequence(data);

                        } catch (IllegalArgumentException iae) {
                             //success
                             continue;
                        } catch (IllegalStateException ise) {
                             // An IllegalStateException ends the test, since it is not the
                             // rejection being checked.
                             fail("URL: " + urls[i] +
                                  " Unexpected exception for sequence: " + j + " -  "+ ise);
                        }
                         
                        // Fires when the whole ten-byte sequence with a negative block number was
                        // accepted.
                        fail("URL: " + urls[i] +
                             " IllegalArgumentException not thrown for sequence: " + j);
                    }
            } finally {
               if(p != null){ p.close();}
            }
         }
    }

    /**
     * Checks that each listed byte is accepted in the note position of a note pair.
     */
    public void test_ToneControl0009() {
         String[] urls = getURLS();
         Player p = null;

         // The accepted note bytes: -1, which this file names REST, and values from 0 to 127.
         byte[] goodNoteValues = new byte[] {
            -1,
            0,
            1,
            2,
            3,
            5,
            10,
            25,
            50,
            75,
            100,
            120,
            126,
            127
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                 ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                     for (int j = 0; j < goodNoteValues.length; j++) {
                        try {
                             // Four bytes: version 1 and a single pair made of the value under
                             // test and duration 30, so the note byte is the only part that
                             // varies.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, // version 1
                                 (byte) goodNoteValues[j], (byte) 30,
                             };

                             // Called once per value on the same realized player. The first
                             // exception of either kind fails the test.
                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                             fail("URL: " + urls[i] +
                                " Could not set sequence: " + j + " -  " + iae);
                        } catch (IllegalStateException ise) {
                             fail("URL: " + urls[i] +
                             " Could not set sequence: " + j + " -  "+ ise);
                        }
                    }
            } finally {
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that strongly negative note bytes are rejected by setSequence.
     */
    public void test_ToneControl0010() {
         String[] urls = getURLS();
         Player p = null;

         // Seven note bytes from -128 to -10. The list leaves out -9 through -2, the bytes this
         // file uses as command codes, and -1, which it treats as REST.
         byte[] badNoteValues = new byte[] {
            -0x80,
            -0x7f,
            -0x7e,
            -0x64,
            -0x40,
            -0x10,
            -10
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                 ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                     for (int j = 0; j < badNoteValues.length; j++) {
                         try {
                             // Same four-byte layout as test_ToneControl0009, so the only
                             // difference between the two tests is the value in the note position.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, // version 1
                                 (byte) badNoteValues[j], (byte) 30,
                             };

                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                             //success
                             continue;
                        } catch (IllegalStateException ise) {
                             fail("URL: " + urls[i] +
                            " Unexpected exception for sequence: " + j + " -  "+ ise);
                        }
                        // Reached only when a note byte from badNoteValues was accepted. j gives
                        // its position in the list.
                        fail("URL: " + urls[i] +
                             " IllegalArgumentException not thrown for sequence: " + j);
                    }
            } finally {
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that every listed duration is accepted after note 60.
     */
    public void test_ToneControl0011() {
         String[] urls = getURLS();
         Player p = null;
             // Twelve durations from 1 to 127, each paired with note 60 in a four-byte sequence.
             byte[] goodDurationValues = new byte[] {
            1,
            2,
            3,
            5,
            10,
            25,
            50,
            75,
            100,
            120,
            126,
            127
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                 ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }


                     for (int j = 0; j < goodDurationValues.length; j++) {
                         try {
                             // Version 1, then note 60 with the duration under test, so the second
                             // byte of the pair is the only part that varies.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, // version 1
                                 (byte) 60, (byte) goodDurationValues[j],
                             };

                             // Any exception fails the test at the first rejected duration.
                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                             fail("URL: " + urls[i] +
                                " Could not set sequence: " + j + " -  " + iae);
                        } catch (IllegalStateException ise) {
                             fail("URL: " + urls[i] +
                             " Could not set sequence: " + j + " -  " + ise);
                        }
                    }
            } finally {
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that zero and negative durations are rejected with IllegalArgumentException.
     */
    public void test_ToneControl0012() {
         String[] urls = getURLS();
         Player p = null;
         // Ten durations from -128 up to 0. Because 0 is on the rejected side, the boundary tested
         // lies between 0 and 1, matching the lowest value accepted in test_ToneControl0011.
         byte[] badDurationValues = new byte[] {
            -0x80,
            -0x7f,
            -0x64,
            -0x40,
            -0x10,
            -10,
            -3,
            -2,
            -1,
            0
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                     for (int j = 0; j < badDurationValues.length; j++) {
                         try {
                             // Note 60 is held constant, so a rejection can be attributed to the
                             // duration byte alone.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, // version 1
                                 (byte) 60, (byte) badDurationValues[j],
                             };

                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                             //success
                             continue;
                        } catch (IllegalStateException ise) {
                             fail("URL: " + urls[i] +
                            " Unexpected exception for sequence: " + j + " -  "+ ise);
                        }
                        // Only reached when the bad duration was accepted by setSequence.
                        fail("URL: " + urls[i] +
                             " IllegalArgumentException not thrown for sequence: " + j);
                    }
            } finally {
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that volume arguments from 0 to 100 are accepted.
     */
    public void test_ToneControl0013() {
         String[] urls = getURLS();
         Player p = null;
        // Twelve volume bytes including both ends, 0 and 100, and the values just below 100.
        byte[] goodVolumeValues = new byte[] {
            0,
            1,
            2,
            3,
            5,
            10,
            25,
            50,
            75,
            98,
            99,
            100
        };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                 ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                     for (int j = 0; j < goodVolumeValues.length; j++) {
                         try {
                             // Four bytes: version 1 and the volume command -8 with its argument.
                             // Unlike the other tests, no note follows, so the sequence contains
                             // no tone.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, (byte) -8, // volume 
                                 (byte) goodVolumeValues[j],
                             };

                             // Repeated on the same realized player. Either exception type fails
                             // the test at the first rejected volume.
                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                             fail("URL: " + urls[i] +
                                " Could not set sequence: " + j + " -  " + iae);
                        } catch (IllegalStateException ise) {
                             fail("URL: " + urls[i] +
                             " Could not set sequence: " + j + " -  "+ ise);
                        }
                    }
            } finally {
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that volume arguments outside 0 to 100 are rejected.
     */
    public void test_ToneControl0014() {
         String[] urls = getURLS();
         Player p = null;

         // Thirteen rejected volumes on both sides of the accepted range: negatives down to -128,
         // and 101 up to the byte maximum 127.
         byte[] badVolumeValues = new byte[] {
            -0x80,
            -0x7f,
            -0x64,
            -0x40,
            -0x10,
            -10,
            -3,
            -2,
            -1,
            101,
            102,
            126,
            127
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                 ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                
                     for (int j = 0; j < badVolumeValues.length; j++) {
                         try {
                             // Same four-byte layout as the accepted-volume test, so the two tests
                             // differ only in the argument byte.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, (byte) -8, // volume 
                                 (byte) badVolumeValues[j],
                             };

                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                             //success
                             continue;
                        } catch (IllegalStateException ise) {
                             fail("URL: " + urls[i] +
                            " Unexpected exception for sequence: " + j + " -  "+ ise);
                        }
                        // Reached when an out-of-range volume was accepted. j identifies which
                        // entry of badVolumeValues it was.
                        fail("URL: " + urls[i] +
                             " IllegalArgumentException not thrown for sequence: " + j);
                    }
            } finally {
               if(p != null){ p.close();}

            }
         }
    }

    /**
     * Checks that repeat counts from 2 to 127 are accepted before a note.
     */
    public void test_ToneControl0015() {
         String[] urls = getURLS();
         Player p = null;
         // Eleven repeat counts starting at 2. Counts of 1 and below are not exercised anywhere in
         // this class.
         byte[] goodRepeatValues = new byte[] {
            2,
            3,
            5,
            10,
            25,
            50,
            75,
            100,
            120,
            126,
            127
         };

         for (int i = 0; i < urls.length; i++) {
             try {
                 p = Manager.createPlayer(urls[i]);
                 p.realize();
             } catch (MediaException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Could not create player: " + me);
             } catch (IOException me) {
                 if (p != null)
                 p.close();
                 fail("URL: " + urls[i] +
                                " Problem connecting with the source: " +
                                me);
             }

             try {
                ToneControl tc = (ToneControl)p.getControl("ToneControl");
                 if (urls[i].equals(TONE_DEVICE_LOCATOR)) {
                     if (tc == null) {
                         fail(
                             "Player for TONE_DEVICE_LOCATOR must support ToneControl");
                     }
                     if (!isControlSupported(urls[i], TONE)) {
                         fail(
                             "testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
                     }
                 } else {
                     if (tc == null) {
                        if (isControlSupported(urls[i], TONE)) {
                             fail("URL: " + urls[i] +
                                     "No ToneControl");
                        }
                        continue;
                    }
                }

                    //good values
                     for (int j = 0; j < goodRepeatValues.length; j++) {
                         try {
                             // Version 1, then the repeat command -9 with the count under test,
                             // followed by note 60 with duration 30.
                             byte[] data = new byte[] {
                                 (byte) -2, (byte) 1, (byte) -9, // repeat 
                                 (byte) goodRepeatValues[j], (byte) 60, (byte) 30,
                             };

                             // Any exception fails the test, reporting the index of the rejected
                             // repeat count.
                             tc.setSequence(data);
                        } catch (IllegalArgumentException iae) {
                             fail("URL: " + urls[i] +
                                " Could not set sequence: " + j + " -  " + iae);
                        } catch (IllegalStateException ise) {
                             fail("URL: " + urls[i] +
                             " Could not set sequence: " + j + " -  "+ ise);
                        }
                    }
            } finally {
               // Closes the player after all counts have been tried, or on the first failure.
               if(p != null){ p.close();}

            }
         }
    }
    /**
     * Assigns the three protected fields. It is called only from the constructor, so the values
     * are in place before any test method calls getURLS or reads TONE.
     */
    private final void initFields() {
        TONE = "Tone";
        VOLUME = "Volume";
        TONE_DEVICE_LOCATOR  = "device://tone";
    }

    /**
     * No-argument constructor. It fills the fields at construction, so methods overridden in a
     * subclass see them already set.
     */
    public TEST() {
        initFields();
    }
}
