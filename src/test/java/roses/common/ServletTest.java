/*
 * Starts the manager and the crawler through a servlet whose context is a dynamic proxy. It then
 * checks that both take their settings from the context's /WEB-INF/properties.xml rather than from
 * files.
 */
package roses.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.junit.Test;

import roses.constants.Constants;
import roses.feedExtractor.FeedExtractor;
import roses.manager.Manager;

public class ServletTest {

	@Test
	public void settingsAreReadThroughTheServletContext() throws Exception {
		// the web application's /WEB-INF/properties.xml: the test settings with the NOOP outputter
		final byte[] settings = new String(Files.readAllBytes(Paths.get("properties.xml")), StandardCharsets.UTF_8)
				.replace(">TXT<", ">NOOP<").getBytes(StandardCharsets.UTF_8);
		// The handler ignores which method was called and treats its first argument as a path. The
		// settings path gets the edited bytes, and any other path opens that file from the working
		// directory.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServletContext.class}, (proxy, method, args) -> {
					String path = (String) args[0];
					return path.equals("/WEB-INF/properties.xml") ? new ByteArrayInputStream(settings) : new FileInputStream(path);
				});
		HttpServlet servlet = new HttpServlet() {
			@Override
			public ServletContext getServletContext() {
				return context;
			}
		};
		Manager.getInstance(servlet);
		// A null format here shows the NOOP edit of the served settings was read.
		assertNull(Properties.getInstance().getOutputterFormat());
		new FeedExtractor("default", servlet);
		assertEquals("roses.acquisition.ItemOutputEvaluate", Constants.OUTPUT);
	}
}
