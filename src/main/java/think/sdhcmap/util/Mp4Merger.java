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
		
		com.googlecode.mp4parser.authoring.Movie[] videos = new com.googlecode.mp4parser.authoring.Movie[sourceFiles.length];		
		int t = 0;
		for (String sourceFile : sourceFiles) {
			videos[t++] = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(sourceFile);
		}

		List<com.googlecode.mp4parser.authoring.Track> videoTracks = new LinkedList<com.googlecode.mp4parser.authoring.Track>();
		List<com.googlecode.mp4parser.authoring.Track> audioTracks = new LinkedList<com.googlecode.mp4parser.authoring.Track>();

		for (com.googlecode.mp4parser.authoring.Movie movie : videos) {
			for (com.googlecode.mp4parser.authoring.Track track : movie.getTracks()) {
				if (track.getHandler().equals("soun")) {
					audioTracks.add(track);
				}
				if (track.getHandler().equals("vide")) {
					videoTracks.add(track);
				}
			}
		}

		com.googlecode.mp4parser.authoring.Movie result = new com.googlecode.mp4parser.authoring.Movie();

		if (audioTracks.size() > 0) {
			result.addTrack(new com.googlecode.mp4parser.authoring.tracks.AppendTrack(audioTracks.toArray(new com.googlecode.mp4parser.authoring.Track[audioTracks.size()])));
		}
		if (videoTracks.size() > 0) {
			result.addTrack(new com.googlecode.mp4parser.authoring.tracks.AppendTrack(videoTracks.toArray(new com.googlecode.mp4parser.authoring.Track[videoTracks.size()])));
		}

		com.coremedia.iso.boxes.Container out = new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(result);

		FileChannel fc = new RandomAccessFile(String.format(targetFile), "rw").getChannel();

		try {
			out.writeContainer(fc);
		} finally {
			fc.close();
		}
	}
 
}
