/*
 * Concatenates several MP4 files into one using the mp4parser library. Each source is parsed into
 * a Movie, and its sound and video tracks are gathered in source order. Each kind of track is
 * joined end to end with an AppendTrack, and the resulting movie is built and written to the
 * target path.
 */
package think.sdhcmap.util;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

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
		
		// Every source is parsed before anything is written, so one unreadable file throws
		// IOException before the target file is opened.
		Movie[] videos = new Movie[sourceFiles.length];		
		int t = 0;
		for (String sourceFile : sourceFiles) {
			videos[t++] = MovieCreator.build(sourceFile);
		}

		List<Track> videoTracks = new LinkedList<Track>();
		List<Track> audioTracks = new LinkedList<Track>();

		for (Movie movie : videos) {
			for (Track track : movie.getTracks()) {
				// Tracks with any other handler type are dropped.
				if (track.getHandler().equals("soun")) {
					audioTracks.add(track);
				}
				if (track.getHandler().equals("vide")) {
					videoTracks.add(track);
				}
			}
		}

		Movie result = new Movie();

		// A kind with no tracks is left out rather than added empty. Audio is added before video,
		// so when both exist the output holds audio first, then video.
		if (audioTracks.size() > 0) {
			result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
		}
		if (videoTracks.size() > 0) {
			result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
		}

		Container out = new DefaultMp4Builder().build(result);

		FileChannel fc = new RandomAccessFile(String.format(targetFile), "rw").getChannel();

		// The finally block closes the channel even when writeContainer throws.
		try {
			out.writeContainer(fc);
		} finally {
			fc.close();
		}
	}
 
}
