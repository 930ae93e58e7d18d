/*
 * Loads a summary layout and a post-list layout with this object as controller, so its public
 * labels, VBox and button come from those layouts. The summary shows per-tier counts and the share
 * of posts stored; clicking a count fills postLayout with that tier's posts and switches scenes,
 * and the back button clears the list and returns. Each list alternates date then post, so counts
 * halve the size and loops step by two.
 */
package sample;

import java.io.IOException;
import java.util.LinkedList;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class ResultsWindow {
	public Label postOutOfPosts, bigPercent, okLabel, badLabel, realBadLabel;
	public VBox postLayout;
	public Button backButton;
	
	private Stage resultStage;
	private Scene rootScene, postScene;
	private Pane rootPane, postPane;
	private LinkedList<String> ok, bad, reallyBad;
	
	public ResultsWindow(int posts, LinkedList<String> okPosts, LinkedList<String> badPosts, LinkedList<String> reallyBadPosts) {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("results.fxml"));
        loader.setController(this);
        try {
			rootPane = loader.load();
			loader = new FXMLLoader(getClass().getResource("posts.fxml"));
            loader.setController(this);
            postPane = loader.load();
            rootScene = new Scene(rootPane, 600, 400);
            postScene = new Scene(postPane, 600, 400); 
            resultStage = new Stage();
            resultStage.setScene(rootScene);
            
            ok = okPosts; bad = badPosts; reallyBad = reallyBadPosts;
            setLabels(posts);
            
            resultStage.setTitle("Inappropriate Results");
            resultStage.show();
            
            backButton.setOnAction(event -> {
				switchScene();
			});
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.out.println("something went wrong");
		}
	}
	
	private void setLabels(int posts) {
		// Sums stored posts over all three tiers; with posts 40 and 2, 3 and 1 posts per tier,
		// badTotal is 6 and the percent shows 15.00%. With posts 0 the double division gives NaN
		// or Infinity as text.
		double badTotal = (ok.size()/2 + bad.size()/2 + reallyBad.size()/2);
		okLabel.setText(String.valueOf(ok.size()/2));
		badLabel.setText(String.valueOf(bad.size()/2));
		realBadLabel.setText(String.valueOf(reallyBad.size()/2));
		bigPercent.setText(String.format("%.2f", (badTotal/posts) * 100) + "%");
		// The label's layout text is the format pattern, filled with the post count then the
		// stored count; it is overwritten, so this works once per window.
		postOutOfPosts.setText(String.format(postOutOfPosts.getText(), posts, (int)badTotal));
		
		okLabel.setOnMouseClicked(event -> switchScene(Posts.OK));
		badLabel.setOnMouseClicked(event -> switchScene(Posts.BAD));
		realBadLabel.setOnMouseClicked(event -> switchScene(Posts.REAL_BAD));
	}
	
	
	//go to post scene with a type of bad posts determined by the label clicked
	private void switchScene(Posts postType) {
		switch(postType) {
		case OK:
			// Each pair gives one label reading "date : post", wrapped and underlined by a bottom
			// border.
			for(int i = 0; i < ok.size(); i+=2) {
				Label label = new Label(ok.get(i) + " : " + ok.get(i+1));
				label.setWrapText(true);
				label.setMinHeight(100);
				label.setStyle("-fx-border-width: 0px 0px 2px 0px; -fx-border-color: black;");
				postLayout.getChildren().add(label);
			}
			break;
			
		case BAD:
			for(int i = 0; i < bad.size(); i+=2) {
				Label label = new Label(bad.get(i) + " : " + bad.get(i+1));
				label.setWrapText(true);
				label.setMinHeight(100);
				label.setStyle("-fx-border-width: 0px 0px 2px 0px; -fx-border-color: black;");
				postLayout.getChildren().add(label);
			}
			break;
			
		case REAL_BAD:
			for(int i = 0; i < reallyBad.size(); i+=2) {
				Label label = new Label(reallyBad.get(i) + " : " + reallyBad.get(i+1));
				label.setWrapText(true);
				label.setMinHeight(100);
				label.setStyle("-fx-border-width: 0px 0px 2px 0px; -fx-border-color: black;");
				postLayout.getChildren().add(label);
			}
			break;
		}
		
		resultStage.setScene(postScene);
	}
	
	private void switchScene() {
		// Clearing keeps the next tier from adding to the previous tier's labels.
		postLayout.getChildren().clear();
		resultStage.setScene(rootScene);
	}
	
	private enum Posts {
		OK, BAD, REAL_BAD;
	}
}
