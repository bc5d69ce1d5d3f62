package graphviz;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

import roses.common.Properties;

/**
 * Runs Graphviz's dot (the GraphViz.dot setting) on a dot source and writes the image it draws.
 * Errors are logged and give an empty source or image.
 */
public class GraphViz {
	private static final Logger LOG = Logger.getLogger(GraphViz.class);

	private String dotSource = "";

	public void readSource(String path) {
		try {
			dotSource = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LOG.error("Cannot read " + path, e);
		}
	}

	public String getDotSource() {
		return dotSource;
	}

	/**
	 * The image of dotSource in the given type (png, svg, ...), as dot writes it.
	 */
	public byte[] getGraph(String dotSource, String type) {
		try {
			Process process = new ProcessBuilder(Properties.getInstance().getGraphVizDot(), "-T" + type)
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			OutputStream in = process.getOutputStream();
			in.write(dotSource.getBytes(StandardCharsets.UTF_8));
			in.close();
			InputStream out = process.getInputStream();
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			out.transferTo(image);
			if (process.waitFor() != 0) {
				LOG.error("dot failed on " + type);
			}
			return image.toByteArray();
		} catch (Exception e) {
			LOG.error("Cannot run dot", e);
			return new byte[0];
		}
	}

	public void writeGraphToFile(byte[] image, File file) {
		try {
			Files.write(file.toPath(), image);
		} catch (IOException e) {
			LOG.error("Cannot write " + file, e);
		}
	}
}
