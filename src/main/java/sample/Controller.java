/*
 * Acts as the one controller for both the main scene and the custom-words scene, so its private
 * state is shared between them. A chosen file is read on a background task into content, and the
 * user picks the three default tiers or three typed ones. Calculating is enabled only once both
 * exist. results then passes the text and tiers to PostFilter, which parses, sorts and shows them.
 */
package sample;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class Controller {
	
	public Button calcButton;
	public Button getFileButton;
	public Button setButton;
	public Label fileText;
	public RadioButton customRB;
	public RadioButton defaultRB;
	
	public Scene rootScene, wordScene;
	private boolean isDefault; //determines what kind of words filter to use
	private Stage stageReference;
	private String content = "";
	private File selectedFile;
	
	public TextField reallyBad, bad, ok;
	//default word filter
	private String[][] defaultWords = { {"shit", "fuck", "fuk", "ashole", "asshole", "pussy", "nigga", "god damn", "god damn it", "god dammit"},
			{"ass", "bitch", "damn", "dam", "retard", "dammit", "damn it", "dumbass"},
			{"stupid","idiot", "dumb", "dummy"} };
	//custom word filter
	private String[][] customWords;
	
	public void setWords(ActionEvent actionEvent) {
		// Each field is split on commas with no trimming, so spaces stay part of a word; an empty
		// field gives one empty string, which filterPost skips, and "a,,b," gives a, empty, b.
		String[] reallyBadWords = reallyBad.getText().split(","), 
				badWords = bad.getText().split(","), 
				okWords = ok.getText().split(",");
		
		// Row order is the tier, as in defaultWords: the first row feeds the most severe list and
		// the last the mildest, matching the index switch in PostFilter.filterPost.
		customWords = new String[][] {reallyBadWords, badWords, okWords};
		stageReference.setScene(rootScene);
		isDefault = false;

		// The calculate button is enabled only once a file has been read and a filter chosen.
		if(selectedFile != null && content != null)
			calcButton.setDisable(false);
	}
	
	public void defaultOption(ActionEvent actionEvent) {
		isDefault = true;
		if(selectedFile != null && content != null)
			calcButton.setDisable(false);
	}
	
	public void customOption(ActionEvent actionEvent) throws IOException {
		stageReference.setScene(wordScene);
	}
	
	public void openFileChoose(ActionEvent actionEvent) {
		fileText.setText("Loading...");  
		FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Get Data File");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("JSON Files", "*.json"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        
		selectedFile = fileChooser.showOpenDialog(stageReference);
        if (selectedFile != null) {
            // No text, and no calculating, until the reader task below has finished.
            content = null;
            calcButton.setDisable(true);
			ReadWindow read = new ReadWindow();
			// Runs off the FX thread; each updateMessage reaches the FX thread, where it drives
			// the progress window's label.
			Task<String> task = new Task<String>() {
				   @Override protected String call() throws Exception {
					   	Charset charset = Charset.forName("UTF-8");
					   	StringBuilder text = new StringBuilder();
					   	try (BufferedReader reader = Files.newBufferedReader(selectedFile.toPath(), charset)) {
					   	    String line = null;
					   	    while ((line = reader.readLine()) != null) {
					   	    	// Lines are joined with no separator, so line breaks are dropped
					   	    	// from the text given to the JSON parser.
					   	    	text.append(line);
					   	    	updateMessage("Reading : " + line);
					   	    }
					   	} catch (IOException x) {
					   	    System.err.format("IOException: %s%n", x);
					   	    updateMessage("Reading failed: " + x);
					   	    // Rethrowing fails the task, so the success handler never runs,
					   	    // content stays null and calculating stays disabled.
					   	    throw x;
					   	}
					   	updateMessage("Reading done!");
						return text.toString();
				   }
			};
			// Runs on the FX thread after call returns; calculating is enabled only if a filter
			// option is selected.
			task.setOnSucceeded(event -> {
				content = task.getValue();
				if(selectedFile != null && (customRB.isSelected() || defaultRB.isSelected()))
					calcButton.setDisable(false);
			});
			read.getStatus().textProperty().bind(task.messageProperty());
			Thread readThread = new Thread(task);
			readThread.setDaemon(true);
			readThread.start();
			fileText.setText("File: " + selectedFile.getName());
		}
        else
        	fileText.setText("File: None chosen");
	}
	
	public void setStage(Stage primaryStage) { stageReference = primaryStage;  }
	public void setScenes(Scene root, Scene words) { rootScene = root; wordScene = words; }
	
	/**
	 * The button is enabled only after a read has finished, so content holds the file text;
	 * PostFilter parses it on construction.
	 */
	public void results(ActionEvent ae) {
        PostFilter postFilter = new PostFilter(content);
        if(isDefault) {
            postFilter.setWordFilter(defaultWords);
		} else {
            postFilter.setWordFilter(customWords);
		}
        postFilter.searchPosts();
	}
	
}
