package com.veldemex.banjo.stubs;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the phone's speaker. Robolectric's SoundPool gives every sound loaded from an
 * AssetFileDescriptor the id 0; here each load gets its own id, named after the asset of the app's
 * apk that the descriptor reads, and each play is recorded by that name.
 */
@Implements(SoundPool.class)
public class ShadowSpeaker extends ShadowSoundPool {

	/** The assets played, in order, e.g. "sounds/C3.mp3". */
	public static final List<String> played = Collections.synchronizedList(new ArrayList<String>());

	private final List<String> loaded = new ArrayList<String>();

	@Implementation
	protected int load(AssetFileDescriptor descriptor, int priority) throws IOException {
		ByteBuffer sound = ByteBuffer.allocate((int) descriptor.getLength());
		new FileInputStream(descriptor.getFileDescriptor()).getChannel().read(sound, descriptor.getStartOffset());
		try (ZipFile apk = new ZipFile(System.getProperty("resource.apk"))) {
			for (ZipEntry entry : Collections.list(apk.entries())) {
				if (entry.getSize() == sound.capacity()
						&& Arrays.equals(apk.getInputStream(entry).readAllBytes(), sound.array())) {
					loaded.add(entry.getName().substring("assets/".length()));
					return loaded.size();
				}
			}
		}
		throw new IOException("no asset holds " + descriptor);
	}

	@Implementation
	protected int play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
		played.add(loaded.get(soundId - 1));
		return played.size();
	}

	@Resetter
	public static void reset() {
		played.clear();
	}

}
