/*
 * Fetches web pages and sends text bodies over HTTP with one shared HTTP/2 client that has a
 * 10-second connect timeout. Each request prints its status code and returns the body as a String.
 * GET runs on a new cached thread pool so that the wait for the response can be capped at 5
 * seconds, and the pool is shut down after each call. POST and PUT run on the caller's thread. The
 * command-line entry point fetches a URL, replaces script, style and inline-style parts with a
 * marker, puts a line break after each closing tag and prints the result.
 */
package eye;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ApiUrl {

	/**
	 * One client per instance, reused by every request method.
	 */
	private HttpClient httpClient = HttpClient.newBuilder().
	version(HttpClient.Version.HTTP_2)
	.connectTimeout(Duration.ofSeconds(10))
	.build();

    public static void main(String[] args) {

        ApiUrl api = new ApiUrl();

        try {

			// The first argument is the URL; with no arguments a fixed default is fetched.
			String url = args.length > 0 ? args[0] : "https://www.google.com";

            String page = api.sendGet(url);

		 // remplace les balises script et style ainsi que les attributs style
			String regexScript = "<script[^>]*>[^<]*<\\/script>*";
			String regexStyle = "<style[^>]*>[^<]*<\\/style>";
			String regexStyle2 = "style\\=\\\"[^\\\"]*[^\\\"]*\\\"";
		 	// The three patterns are alternatives, so each script block, style block or
		 	// style="..." attribute becomes its own "(SCRIPT/CSS)" line; a block only matches when
		 	// its body has no '<'.
		 	String regex = regexScript + "|" + regexStyle + "|" + regexStyle2;
			page = page.replaceAll(regex,"\n(SCRIPT/CSS)\n");
			// $1 puts the matched closing tag back and adds a newline, so "</p><p>" becomes
			// "</p>\n<p>".
			page = page.replaceAll("(<\\/[^>]*>)","$1\n");

            System.out.println(page);

        } catch (Exception e) {
            // Timeouts and HTTP errors from sendGet end up here and are only printed.
            e.printStackTrace();
        }

    }

	/**
	 * Same script pattern as in main, but each match becomes an HTML comment line and style is
	 * kept.
	 */
	public String NoScript(String page) {
		String regexScript = "<script[^>]*>[^<]*<\\/script>*";
		page = page.replaceAll(regexScript,"\n<!-- script -->\n");
		return page;
	}

	public String sendGet(String url) throws Exception {
		

		// A new pool is made on each call and shut down in the finally block.
		ExecutorService executor = Executors.newCachedThreadPool();
		Callable<String> task = new Callable<String>() {
			public String call() throws IOException, InterruptedException {
				HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url)).build();
				HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
				System.out.println("CODE(sendGet):" + response.statusCode());
				return response.body();
			}
		};
	
		Future<String> future = executor.submit(task);
	
		try {
			
			// Waits at most 5 seconds, which is less than the client's 10-second connect timeout.
			return future.get(5, TimeUnit.SECONDS); // attends 5 second maximum 
			
		} catch (TimeoutException ex) {
			System.out.println("TIME OUT");
			throw new Exception("TIME OUT");
	
		} catch (InterruptedException e) {
			throw new Exception("InterruptedException");
		} catch (ExecutionException e) {
			throw new Exception("InterruptedException");
		} finally {
			// cancel(true) interrupts the worker if it is still blocked in send; it has no effect
			// once the task has finished.
			future.cancel(true); // To interrupt if still running.
			executor.shutdown();
		}
	}
	
	/**
	 * No 5-second cap here: the call blocks until the server answers, and only the connect timeout
	 * applies.
	 */
	public String sendPOST(String url, String data) throws Exception {

		HttpRequest request = HttpRequest.newBuilder()
				.uri(URI.create(url))
				.POST(HttpRequest.BodyPublishers.ofString(data))
				.build();

		HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

		System.out.println("CODE(sendPOST):" + response.statusCode());
		return response.body();

	}

	/**
	 * Same as sendPOST except that the body is sent with the PUT method.
	 */
	public String sendPUT(String url, String data) throws Exception {

		HttpRequest request = HttpRequest.newBuilder()
				.uri(URI.create(url))
				.PUT(HttpRequest.BodyPublishers.ofString(data))
				.build();

		HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

		System.out.println("CODE(sendPUT):" + response.statusCode());
		return response.body();

	}

}
