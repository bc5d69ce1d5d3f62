package roses.feedExtractor.parser.handler;

import roses.feedExtractor.parser.UrlInfo;

public class ATOM0_3Handler extends ATOM1_0Handler {

	private static final String ATOM0_3_C_DESCRIPTION = "feed/tagline";
	private static final String[] ATOM0_3_C_COPYRIGHT = { "feed/copyright" };
	
	public ATOM0_3Handler(UrlInfo lastUrl, String version) {
		super(lastUrl, version);
		C_DESCRIPTION = ATOM0_3_C_DESCRIPTION;
		C_COPYRIGHT = ATOM0_3_C_COPYRIGHT;
	}

	protected void setChannelLink() {
		// Links with no rel, or any rel except "self", set the channel link.
		if(atts.getValue("rel") == null || !atts.getValue("rel").equals("self")){
			feedInfo.setLink(atts.getValue("href"));
		}
	}
}
