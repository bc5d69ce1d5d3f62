/*
 * Assembles one feed definition on three lines: CREATE FEED name AS, then RETURN and its part,
 * then WHERE and its part, ending with a semicolon. The four constructors differ only in their
 * inputs. The RETURN part comes from a Union or a single UnionFeed. The WHERE part comes from one
 * SelectionOperation or an AND-joined SelectionOperationList. The text is fixed at construction,
 * and getRequete returns it.
 */
package roses.querygen.ping.tools;

public class CreateRequete {
	private Union union;
	private UnionFeed unionFeed;
	private SelectionOperation operation;
	private SelectionOperationList operationList;
	private String requete;
	
	public CreateRequete(String reqName, Union union, SelectionOperation selection) {
		this.requete = "CREATE FEED "+reqName+" AS" + "\n"
					 + "RETURN "+ union.getUnion() + "\n"
					 + "WHERE " + selection.getSelectionOperationResult() + ";";
	}
	
	public CreateRequete(String reqName, UnionFeed unionFeed,
			SelectionOperation selection) {
		this.requete = "CREATE FEED "+reqName+" AS" + "\n"
				 + "RETURN "+ unionFeed.getFeed() + "\n"
				 + "WHERE " + selection.getSelectionOperationResult() + ";";
	}
	
	public CreateRequete(String reqName, Union union, SelectionOperationList selectionList) {
		this.requete = "CREATE FEED "+reqName+" AS" + "\n"
					 + "RETURN "+ union.getUnion() + "\n"
					 + "WHERE " + selectionList.getSelectionOperationList() + ";";
	}
	
	public CreateRequete(String reqName, UnionFeed unionFeed,
			SelectionOperationList selectionList) {
		this.requete = "CREATE FEED "+reqName+" AS" + "\n"
				 + "RETURN "+ unionFeed.getFeed() + "\n"
				 + "WHERE " + selectionList.getSelectionOperationList() + ";";
	}
	

	public String getRequete() {
		return requete;
	}
	
	
}
