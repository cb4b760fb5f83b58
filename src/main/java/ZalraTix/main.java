/*
 * A MIDlet that sets the game up in its constructor and then shows the intro. It shows a progress
 * screen, opens the record store, reads the settings and flags from the save record, checks which
 * audio formats the device plays, loads four sound tracks and a tone player, and creates the two
 * canvases. Persistent data flows through two shared buffers: levelData for the three level slots
 * and saveData for the save record. Every save-record accessor reads record 3 into saveData first,
 * and the writers then store the whole buffer back. Tones and tracks both refuse to start while
 * musicPlaying is set or while another track is still playing.
 */
package ZalraTix;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.GameCanvas;
import unnamed.GameCanvas2;
import unnamed.GameConfig;
import unnamed.ProgressCanvas;
import unnamed.SoundPlayer;

/**
 * Registered as a PlayerListener only on the tone player, so playerUpdate receives that player's
 * state events.
 */
public class main extends MIDlet implements PlayerListener
{
    public Display display;
    private ProgressCanvas loadingScreen;
    public GameCanvas gameScreen;
    public GameCanvas2 levelScreen;
    
    private RecordStore recordStore;
    
    public boolean wavSupported;
    public boolean audioEnabled;
    /**
     * Set by playTone when the tone player starts and cleared by playerUpdate on stop or end of
     * media; while true, both playTrack and playTone do nothing.
     */
    public boolean musicPlaying;
    public boolean midiSupported;
    public boolean toneSupported;
    /**
     * These three fields are changed only in the audio/midi branches of playerUpdate, where a stop
     * or the last repeat resets them together.
     */
    public boolean repeating;
    public int repeatCount;
    public boolean midiFinished;
    /**
     * Holds -1 until the constructor copies saveData[0], and a freshly built save record also
     * stores -1 there.
     */
    public byte controlScheme = -1;
    
    public static byte gameMode = 0;
    public static byte chosenDifficulty = 0;
    public static byte raceIndex = -1;
    /**
     * Holds the low three bits of save byte 54, while savedHardMode holds bit 3 (value 8);
     * saveSettings joins the two back into that byte.
     */
    public static byte savedFlags = 0;   
    public static boolean savedHardMode = false;
    
    /**
     * Created only when tone sequences are supported, and it must reach REALIZED before playTone
     * can give it a sequence.
     */
    private Player tonePlayer;
    
    public SoundPlayer[] tracks;
    /**
     * The value -1 means no track has been started, or the last one was cleared once it finished.
     */
    public int currentTrack = -1;
    
    /**
     * Sequences in ToneControl byte format; playTone passes toneSeqN to setSequence when toneIndex
     * is N.
     */
    public static final byte[] toneSeq4 = {
    	-2, 1,  
        -3, 40,  
        -4, 96,  
        -5, 0, 
        -8, 20,
        69, 8,
        70, 8,
        -6, 0,  
        -7, 0 
    };
    
    public static final byte[] toneSeq0 = {
        -2, 1,  
        -3, 30,  
        -4, 96,  
        -5, 0, 
        -8, 50,
        75, 12,
        -6, 0,  
        -7, 0 
    };
 
    public static final byte[] toneSeq1 = {
        -2, 1,  
        -3, 30,  
        -4, 96,  
        -5, 0, 
        -8, 50,
        82, 12,
        -6, 0,  
        -7, 0 
    };
 
    public static final byte[] toneSeq2 = {
        -2, 1,  
        -3, 30,  
        -4, 96,  
        -5, 0, 
        -8, 50,
        72, 12,
        -6, 0,  
        -7, 0 
    };

    public static final byte[] toneSeq3 = {
        -2, 1,  
        -3, 30,  
        -4, 96,  
        -5, 0, 
        -8, 50,
        67, 12,
        -6, 0,  
        -7, 0 
    };
    
    public static final byte[] toneSeq5 = {
        -2, 1,  
        -3, 40,  
        -4, 96,  
        -5, 0, 
        -8, 50,
        60, 8,
        62, 8,
        -6, 0,  
        -7, 0 
    };

    
    /**
     * Indexes 0-2 are the level slots chosen by the slot parameter, and index 3 is the save record.
     * slot must therefore be 0..2.
     */
    private int[] recordIds = new int[] {0,0,0,0};

    /**
     * A single 467-byte buffer is shared by all three level slots, and openRecords accepts a slot
     * record only if its size equals this length.
     */
    public byte[] levelData = new byte[467];
    /**
     * Save layout: byte 0 is the control scheme and byte 1 the sound setting. Bytes 2..21 hold
     * five high-score ints, bytes 22..49 seven time ints, bytes 50..53 the unlock mask, and byte
     * 54 the flag bits.
     */
    private byte[] saveData = new byte[55];
    
    public main()
    {
    	display = Display.getDisplay(this);
    	loadingScreen = new ProgressCanvas(this);
    	
    	// The progress screen is shown before the record store and audio setup run, so something
    	// is on screen during the slow work.
    	display.setCurrent(loadingScreen);
    	
        // This must run before the read calls below, because each of them looks up recordIds[3].
        openRecords();
        controlScheme = readControlScheme();
        savedFlags = readFlags();
    	savedHardMode = isHardModeSaved();
        
        // Each probe is a separate scan of the supported content types, and its result decides
        // which players are created or used later.
        wavSupported = supportsContentType("audio/x-wav");
    	midiSupported = supportsContentType("audio/midi");
    	toneSupported = supportsContentType("audio/x-tone-seq");
    	
    	this.musicPlaying = false;
    	
    	createTracks();
    	if(wavSupported) {
    		// Audio starts enabled only when WAV playback exists and the stored sound byte is
    		// positive.
    		if(readSoundSetting() > 0) {
				this.audioEnabled = true; 
    		}
    		else {
    			this.audioEnabled = false;
    		}
    	}
    	else{
    		this.audioEnabled = false;
    	}
    	
    	if(toneSupported) {
    		try {
	    		// realize is followed by a busy wait for REALIZED, so the listener is attached and
	    		// playTone finds the player ready to take a sequence.
	    		tonePlayer = Manager.createPlayer("device://tone");
    		    tonePlayer.realize();
				while(tonePlayer.getState() != Player.REALIZED) {}
	    		tonePlayer.addPlayerListener(this);
    		} catch (IOException e) {
    		    
    		} catch (MediaException e) {
    		}
    	}
    	
    	// The canvases get this MIDlet only after the audio flags and record data are in place.
    	gameScreen = new GameCanvas(this);
    	levelScreen = new GameCanvas2(this);
    	
    	// The last step of construction is showing intro phase 0 on gameScreen.
    	this.startGame((byte)0);
    	
    }
    
    /**
     * Does an exact, case-sensitive match against Manager.getSupportedContentTypes(null), which
     * lists types across all protocols. A null list gives false.
     */
    public final boolean supportsContentType(String contentType)
	{
		String[] supportedTypes;
		if ((supportedTypes = Manager.getSupportedContentTypes(null)) != null)
		{
			for (int i = 0; i < supportedTypes.length; i++)
			{
				if (supportedTypes[i].compareTo(contentType) == 0)
					return true;
			}

			return false;
		}
		else
			return false;
	}
    private void createTracks()
    {
    	// Track i plays GameConfig.sounds[i]. playTrack indexes must stay within 0..3.
    	tracks = new SoundPlayer[4];
    	for(int i = 0; i < tracks.length; i++) {
    		// Each SoundPlayer receives its own index as a byte.
    		tracks[i] = new SoundPlayer((byte)i);
    		tracks[i].load(GameConfig.sounds[i]);
    	}
    }
    
    /**
     * Does nothing while audio is off or a tone is playing. If the previous track is still
     * playing, the request is dropped instead of interrupting it. For example, with currentTrack 2
     * still playing, playTrack(0) returns with nothing changed; once track 2 stops, the same call
     * clears it, plays track 0 and records 0.
     */
    public final void playTrack(int trackNumber, boolean repeating)
    {
    	if(this.audioEnabled && !musicPlaying) {
    		if(this.currentTrack != -1) {
    			if(tracks[this.currentTrack].playing) return;
    			this.currentTrack = -1;
    		}
    		this.tracks[trackNumber].play();
    		this.currentTrack = trackNumber;
    	}
    }
    
    /**
     * Keeps musicPlaying in step with the player's events. After a tone sequence stops or ends,
     * the player is deallocated back to REALIZED, which is the state playTone needs to set a new
     * sequence.
     */
    public final void playerUpdate(Player player, String event, Object eventData)
	{
		 String contentType = player.getContentType();


		 if (event == this.STARTED)
		 {
			 if (contentType.equals("audio/midi"))
			 {
				 musicPlaying = true;
			 }
			 else if (contentType.equals("audio/x-tone-seq"))
			 {
				 musicPlaying = true;
			 }
		 }
		 else if (event == this.STOPPED)
		 {
			 if (contentType.equals("audio/midi"))
			 {
				 musicPlaying = false;
				 midiFinished = false;
				 repeating = false;
				 repeatCount = 0;
				
			 }
			 else if (contentType.equals("audio/x-tone-seq"))
			 {
				 if(player.getState() == Player.PREFETCHED)
				 {
					 player.deallocate();
					 // Wait until the player has been deallocated
					 while(player.getState() != Player.REALIZED) {}
					 
				 }
				 musicPlaying = false;
			 }
		 }
		 else if (event == this.END_OF_MEDIA)
		 {
			 if (contentType.equals("audio/midi"))
			 {
				 // The && means repeatCount is decremented only while repeating is true. With
				 // repeatCount 1, the first end of media takes it to 0 and nothing is reset; the
				 // second takes it to -1 and all four fields are reset.
				 if(!midiFinished && (repeating && --repeatCount == -1))
				 {
					 musicPlaying = false;
					 midiFinished = false;
					 repeating = false;
					 repeatCount = 0;
					
				 }
				 
			 }
			 else if (contentType.equals("audio/x-tone-seq"))
			 {
				 if(player.getState() == Player.PREFETCHED)
				 {
					 player.deallocate();
					 // Wait until the player has been deallocated
					 while(player.getState() != Player.REALIZED) {}
					 
				 }
				 
				 musicPlaying = false;
			 }
		 }
		 
		 else if(event == this.ERROR) {
			 	// A player error turns audio off, so playTrack and playTone do nothing afterwards.
			 	audioEnabled = false;
		 }
	}
    
    /**
     * Plays a short tone only when tones are supported, audio is on and nothing else is playing. A
     * track that has finished is cleared first, while one that is still playing blocks the tone.
     */
    public final void playTone(int toneIndex)
    {
			if (!toneSupported || !audioEnabled || musicPlaying)
				return;
    	
			if(toneIndex == 4) return;
			
			if(currentTrack != -1) {
    			if(tracks[currentTrack].playing) return;
				this.musicPlaying = false;
				this.currentTrack = -1;
    		}
			
    	
			try {
			 int playerState = tonePlayer.getState();
			 // An UNREALIZED or CLOSED player cannot take a sequence. A STARTED one is left alone,
			 // so a tone already sounding is not cut short.
			 if(playerState == Player.CLOSED || playerState == Player.UNREALIZED || playerState == Player.STARTED) return;
    	     // ToneControl.setSequence is not allowed once the player is prefetched or started, so
    	     // the player is moved back to REALIZED first.
    	     if(playerState == Player.PREFETCHED)
       	    {
                  tonePlayer.deallocate();
             // Wait until the player has been deallocated
                  while(tonePlayer.getState() != Player.REALIZED) {}
                                    
             }
			 if(tonePlayer.getState() == Player.REALIZED) {
				 // Get a reference to the ToneControl
				 ToneControl control =
				(ToneControl) tonePlayer.getControl("ToneControl");
				
				// Sets the sequence of sounds to be played
				switch(toneIndex) {
					case 0:
						control.setSequence(toneSeq0);
						break;
					case 1:
						control.setSequence(toneSeq1);
						break;
					case 2:
						control.setSequence(toneSeq2);
						break;
					case 3:
						control.setSequence(toneSeq3);
						break;
					case 4:
						control.setSequence(toneSeq4);
						break;
					case 5:
						control.setSequence(toneSeq5);
						break;
				}
				tonePlayer.prefetch();
			    // Wait until the player has been prefetched
			    while(tonePlayer.getState() != Player.PREFETCHED) {}
			 }
			 if(tonePlayer.getState() == Player.PREFETCHED) 
			 {
			    // Start the player, if PREFETCHED
			    tonePlayer.start();
			    // The flag is set at once, without waiting for the STARTED event, so a second call
			    // right away is blocked. playerUpdate clears it again on stop or end.
			    musicPlaying = true;
			 } 
			} catch (MediaException me) {
			 // The error is printed and the flag cleared, so a failed start does not block later
			 // tones.
			 System.err.println(me.toString());
			 musicPlaying = false;
			}
    		
    }
    
    public final void showLevel(int level, int theme)
    {
    	// Starts a level fresh on levelScreen. loadAndShowLevel instead restores a saved slot.
    	levelScreen.startLevel(level, theme, 5, 0);
    	display.setCurrent(levelScreen);
    }
    
    public final void loadAndShowLevel(int slot)
    {
    	// slot must be 0..2. If the read fails, levelScreen is shown with whatever levelData
    	// already held.
    	this.loadLevel(slot);
    	display.setCurrent(levelScreen);
    }
    
    public final void startGame(byte introPhase)
    {
    	gameScreen.showIntro(introPhase);
    	display.setCurrent(gameScreen);
    }
    
    public final void returnToMenu()
    {
    	gameScreen.showMainMenu();
    	display.setCurrent(gameScreen);
    }
   
    /**
     * Writes the value big-endian into four bytes. For example, 5000 is 0x00001388, which gives
     * the bytes 0, 0, 0x13, 0x88 at offsets 0 to 3.
     */
    public final void writeInt(int value, byte[] data, int offset)
	{
		data[0 + offset] = (byte)((value >> 24) & 0xFF);
		data[1 + offset] = (byte)((value >> 16) & 0xFF);
		data[2 + offset] = (byte)((value >> 8) & 0xFF);
		data[3 + offset] = (byte)(value & 0xFF);
	}
	
	// read integer from byte buffer
	public final int readInt(byte[] data, int offset)
	{
		// Adding 0x100 to a negative byte undoes sign extension, so byte -120 (0x88) counts as
		// 136. Four 0xFF bytes shift into the sign bit and read back as -1, matching the -1
		// defaults.
		return ((data[0 + offset] < 0 ? data[0 + offset] + 0x100 : data[0 + offset]) << 24) |
		((data[1 + offset] < 0 ? data[1 + offset] + 0x100 : data[1 + offset]) << 16) |
		((data[2 + offset] < 0 ? data[2 + offset] + 0x100 : data[2 + offset]) << 8) |
		(data[3 + offset] < 0 ? data[3 + offset] + 0x100 : data[3 + offset]);
	}
	
	public final void writeShort(short value, byte[] data, int offset)
	{
		// Big-endian: high byte first, then the low byte at offset + 1.
		data[offset++] = (byte)(value >> 0x8);
		data[offset] = (byte)value;
	}
	
	public final short readShort(byte[] data, int offset)
	{
		// The cast to short restores the sign, so the bytes 0xFF, 0xFE read back as -2.
		return (short)(((data[0 + offset] < 0 ? data[0 + offset] + 0x100 : data[0 + offset]) << 8) | (data[1 + offset] < 0 ? data[1 + offset] + 0x100 : data[1 + offset]));
	}
	
	/**
	 * Opens the store, creating it if needed, and collects up to four record ids. It rebuilds
	 * every record whenever the count or any size does not match the expected layout. Store errors
	 * are caught and ignored, which leaves recordIds at their previous values.
	 */
	public final void openRecords() {
		try {
   		 recordStore = RecordStore.openRecordStore("HarryPotterAzkaban", true);
   		 
   		 int numRecords = recordStore.getNumRecords();
   		 RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
   		 for(int i = 0; i < numRecords; i++) {
   			 // Records past the fourth are ignored here and are not deleted by initRecords either.
   			 if(i >= recordIds.length) break; 
   			 recordIds[i] = re.nextRecordId();
   		 }
   		 System.out.println("placeholder");
   		 if(numRecords >= 4) {
   			 // The enumeration order is not defined: ids grow as records are added, so sorting
   			 // them puts the slots and the save record back in the order initRecords added them.
   			 for(int i = 1; i < 4; i++)
   				 for(int j = i; j > 0 && recordIds[j - 1] > recordIds[j]; j--) {
   					 int id = recordIds[j]; recordIds[j] = recordIds[j - 1]; recordIds[j - 1] = id;
   				 }
	   		 for(int i = 0; i < 4; i++) {
	  			 // && binds tighter than ||, so each slot must be exactly levelData.length and the
	  			 // save record exactly saveData.length. One mismatch rebuilds everything.
	  			 if(i < 3 && recordStore.getRecordSize(recordIds[i]) != levelData.length || i == 3 && recordStore.getRecordSize(recordIds[i]) != saveData.length) 
	  			 {
	  				 initRecords();
	  				 break;
	  			 }
	  		 }
   		 } 
   		 else {
   			 // With fewer than four records the layout cannot be trusted, so all of them are
   			 // recreated.
   			 initRecords();   			
   		 }

   	        re.destroy();
		} catch (RecordStoreException e) {
		}
	}
	
	// Three 467-byte level slots plus one 55-byte record with scores, stats and settings
	public final void initRecords() {
		
		 // Deletes only the ids found in recordIds, at most four. Slots are written from levelData
		 // as it is, which is still all zeros when openRecords runs from the constructor.
		 try {
			int numRecords = recordStore.getNumRecords();
   			for(int i = 0; i < numRecords; i++) {
   				if(i>= recordIds.length) break;
   				recordStore.deleteRecord(recordIds[i]);
   			}
			 recordIds[0] = recordStore.addRecord(levelData, 0, levelData.length);
			 recordIds[1] = recordStore.addRecord(levelData, 0, levelData.length);
			 recordIds[2] = recordStore.addRecord(levelData, 0, levelData.length);
			 // A fresh install starts with sound on (1). The constructor enables audio only when this
			 // byte is positive.
			 saveData[0] = -1;
			 saveData[1] = 1;
			 	// All seven time records start at -1.
			 	writeInt(-1, saveData, 22);
			 	writeInt(-1, saveData, 26);
			 	writeInt(-1, saveData, 30);
			 	writeInt(-1, saveData, 34);
			 	writeInt(-1, saveData, 38);
			 	writeInt(-1, saveData, 42);
			 	writeInt(-1, saveData, 46);
			 	// The unlock mask starts at 1.
			 	writeInt(1, saveData, 50);
			 	saveData[54] = 0;
			 	// Default high scores descend from 5000 to 1000 in steps of 1000, at offsets 2 to
			 	// 18.
			 	writeInt(5000, saveData, 2);
			 	writeInt(4000, saveData, 6);
			 	writeInt(3000, saveData, 10);
			 	writeInt(2000, saveData, 14);
			 	writeInt(1000, saveData, 18);

			 	// Added last, so it gets the highest id, which the sort in openRecords relies on
			 	// to place it at index 3.
			 	recordIds[3] = recordStore.addRecord(saveData, 0, saveData.length);
		  } catch (RecordStoreException e) {
	   	}
	}
	
	public final void closeRecords() {
		 try {
			 recordStore.closeRecordStore();
		 } catch (RecordStoreException e) {
		 }
	}
	
    public final void saveLevel(int slot)
    {
    	try {
			// levelScreen writes its state into the shared buffer, which is then stored in the
			// given save slot.
			levelScreen.saveState(levelData);
			// Store errors are caught and ignored, so the caller gets no signal that the write
			// failed.
			recordStore.setRecord(recordIds[slot], levelData, 0, levelData.length);
 
		} 
    	catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreException e) {
		}

    }
    
    public final void loadLevel(int slot)
    {
    	try {
	   		 // Reads into the shared buffer, and levelScreen then rebuilds its state from it.
	   		 recordStore.getRecord(recordIds[slot], levelData, 0);
	   		 levelScreen.loadState(levelData);
		} 
    	catch (RecordStoreNotOpenException e) {
	    	}
	    	catch (InvalidRecordIDException e) {
		    }
		    catch (RecordStoreException e) {
		    }
    }
    
    public final void clearLevel(int slot)
    {
    	try {
	   		 // Zeroes the shared buffer and writes it over the slot, so levelData stays all zeros
	   		 // after the call.
	   		 for(int i = 0; i < levelData.length; i++) {
	   			 levelData[i] = 0;
	   		 }
	   		 recordStore.setRecord(recordIds[slot], levelData, 0, levelData.length);
		} 
	    	catch (RecordStoreNotOpenException e) {
		    	}
		    	catch (InvalidRecordIDException e) {
			    }
			    catch (RecordStoreException e) {
			    }
    }
    
    public final void readLevel(int slot)
    {
		try {
	   		 // Fills levelData only and does not call levelScreen.loadState, so the caller reads
	   		 // the raw slot bytes.
	   		 recordStore.getRecord(recordIds[slot], levelData, 0);
		} 
		catch (RecordStoreNotOpenException e) {
		} 
	    catch (InvalidRecordIDException e) {
		} 
		catch (RecordStoreException e) {
		}
	}
    
    public final void readHighScores(int[] dest)
    {
    	 try {
    		 recordStore.getRecord(recordIds[3], saveData, 0);
    		 // dest must have room for five ints, read from offsets 2, 6, 10, 14 and 18.
    		 dest[0] = readInt(saveData,2);
    		 dest[1] = readInt(saveData,6);
    		 dest[2] = readInt(saveData,10);
    		 dest[3] = readInt(saveData,14);
    		 dest[4] = readInt(saveData,18);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        }
    	
    }
    
    public final void readTimeRecords(int[] dest)
    {
    	 try {
    		 recordStore.getRecord(recordIds[3], saveData, 0);
    		 // dest must have room for seven ints, read from offsets 22 through 46 in steps of 4.
    		 dest[0] = readInt(saveData,22);
    		 dest[1] = readInt(saveData,26);
    		 dest[2] = readInt(saveData,30);
    		 dest[3] = readInt(saveData,34);
    		 dest[4] = readInt(saveData,38);
    		 dest[5] = readInt(saveData,42);
    		 dest[6] = readInt(saveData,46);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        }
    	
    }
    
    public final byte readSoundSetting() {
    	 try {
    		 // The record is fetched again on every call. If the fetch fails, the value comes from
    		 // whatever saveData already holds, which is zeros before any successful read.
    		 recordStore.getRecord(recordIds[3], saveData, 0);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        }
    	return saveData[1];
    }

    public final byte readControlScheme() {
    	 try {
    		 recordStore.getRecord(recordIds[3], saveData, 0);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        }
    	return saveData[0];
    }
    
    public final byte readFlags() {
    	 try {
    		 recordStore.getRecord(recordIds[3], saveData, 0);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        }
    	// Only the low three bits of byte 54 are returned.
    	return (byte)(saveData[54] & 7);
    }
    
    public final boolean isHardModeSaved() {
    	 try {
    		 recordStore.getRecord(recordIds[3], saveData, 0);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        }
    	// Bit 3 (value 8) of byte 54 means the hard-mode flag is set.
    	return (saveData[54] & 8) > 0;
    }


    public final void saveSettings(byte soundOn, byte scheme)
    {
    	 try {
    		 // Read-modify-write: the record is loaded first so the scores, times and unlock mask
    		 // stored in the same buffer are kept.
    		 recordStore.getRecord(recordIds[3], saveData, 0);
    		 saveData[0] = scheme;
    		 saveData[1] = soundOn;
    		 // Byte 54 is rebuilt from the static fields, so savedFlags and savedHardMode must be
    		 // updated before this call. For example, flags 5 with hard mode on store 13.
    		 saveData[54] = (byte)(savedFlags | (savedHardMode ? 8 : 0));
    		 recordStore.setRecord(recordIds[3], saveData, 0, saveData.length);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        }
    }
    
    public final void saveHighScores(int[] source)
    {
    	 try {
    		 // Loaded first so the other fields survive. source must hold at least five ints.
    		 recordStore.getRecord(recordIds[3], saveData, 0);
    		 writeInt(source[0],saveData,2);
    		 writeInt(source[1],saveData,6);
    		 writeInt(source[2],saveData,10);
    		 writeInt(source[3],saveData,14);
    		 writeInt(source[4],saveData,18);
    		 recordStore.setRecord(recordIds[3], saveData, 0, saveData.length);
    	} catch (RecordStoreNotOpenException e) {
    	} catch (InvalidRecordIDException e) {
    	} catch (RecordStoreException e) {
    	}
    }
    
    public final void saveTimeRecords(int[] source)
    {
    	 try {
    		 // source must hold at least seven ints, written at offsets 22 to 46.
    		 recordStore.getRecord(recordIds[3], saveData, 0);
    		 writeInt(source[0],saveData,22);
    		 writeInt(source[1],saveData,26);
    		 writeInt(source[2],saveData,30);
    		 writeInt(source[3],saveData,34);
    		 writeInt(source[4],saveData,38);
    		 writeInt(source[5],saveData,42);
    		 writeInt(source[6],saveData,46);
    		 recordStore.setRecord(recordIds[3], saveData, 0, saveData.length);
    	} catch (RecordStoreNotOpenException e) {
    	} catch (InvalidRecordIDException e) {
    	} catch (RecordStoreException e) {
    	}
    	
    }
    
    public final void saveUnlockMask(int value)
    {
    	 try {
    		 // Only bytes 50 to 53 change, and the rest of the save record is written back as it
    		 // was read.
    		 recordStore.getRecord(recordIds[3], saveData, 0);
    		 writeInt(value,saveData,50);
    		 recordStore.setRecord(recordIds[3], saveData, 0, saveData.length);
    	} catch (RecordStoreNotOpenException e) {
    	} catch (InvalidRecordIDException e) {
    	} catch (RecordStoreException e) {
    	}
    	
    }
    
    public final int readUnlockMask()
    {
    	// Stays 0 when the read fails.
    	int c = 0;
    	 try {
    		 recordStore.getRecord(recordIds[3], saveData, 0);
    		 c = readInt(saveData,50);

    	} catch (RecordStoreNotOpenException e) {
    	} catch (InvalidRecordIDException e) {
    	} catch (RecordStoreException e) {
    	}
    	return c;
    }
    	

    /**
     * All setup happens in the constructor, so the lifecycle callbacks have nothing to do.
     */
    public final void startApp()
    {
    }

    public final void pauseApp()
    {
    }
    
    public final void destroyApp(boolean unconditional)
    {
    	// Every track is stopped and both canvases are given hideNotify before the references are
    	// dropped.
    	for(int i = 0; i < tracks.length; i++) tracks[i].stop();
    	if(gameScreen != null) gameScreen.hideNotify();
        if(levelScreen != null) levelScreen.hideNotify();
        gameScreen = null;
        levelScreen = null;
    }
}
