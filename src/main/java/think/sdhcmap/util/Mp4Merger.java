package think.sdhcmap.util;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @description 操作MP4视频内容的类
 */
public final class Mp4Merger {
	
	public static void mergeTracks(Context context, String targetFile, String[] sourceFiles) throws IOException {
		
		com.b.a.a.b_2[] videos = new com.b.a.a.b_2[sourceFiles.length];		
		int t = 0;
		for (String mFile : sourceFiles) {
			videos[t++] = com.b.a.a.b.a.a_2.a(mFile);
		}

		List<com.b.a.a.f> videoTracks = new LinkedList<com.b.a.a.f>();
		List<com.b.a.a.f> audioTracks = new LinkedList<com.b.a.a.f>();

		for (com.b.a.a.b_2 m : videos) {
			for (com.b.a.a.f l : m.a()) {
				if (l.l().equals("soun")) {
					audioTracks.add(l);
				}
				if (l.l().equals("vide")) {
					videoTracks.add(l);
				}
			}
		}

		com.b.a.a.b_2 result = new com.b.a.a.b_2();

		if (audioTracks.size() > 0) {
			result.a(new com.b.a.a.d.a_2(audioTracks.toArray(new com.b.a.a.f[audioTracks.size()])));
		}
		if (videoTracks.size() > 0) {
			result.a(new com.b.a.a.d.a_2(videoTracks.toArray(new com.b.a.a.f[videoTracks.size()])));
		}

		com.a.a.a.e out = new com.b.a.a.a.a_2().a(result);

		FileChannel fc = new RandomAccessFile(String.format(targetFile), "rw").getChannel();

		out.b(fc);
		fc.close();
	}
 
}
