/*
 * Starts the JavaFX app with one Controller set on both FXML loaders, so the main layout and the
 * custom-words layout fill fields of the same object and share its state. The controller then gets
 * the stage and both scenes, since it swaps between them itself.
 */
package sample;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {
	
	Parent root, words;
	Scene rootScene, wordScene;
	
    @Override
    public void start(Stage primaryStage) throws Exception{
    	Controller mainController = new Controller();
    	
    	//root scene loading
    	FXMLLoader loader = new FXMLLoader(getClass().getResource("sample.fxml"));
        loader.setController(mainController);
        root = loader.load();
        rootScene = new Scene(root, 600, 400);
        //word-options scene loading
        loader = new FXMLLoader(getClass().getResource("custom-words.fxml"));
        loader.setController(mainController);
        words = loader.load();
        wordScene = new Scene(words, 600, 400);
        
        mainController.setStage(primaryStage);
        mainController.setScenes(rootScene, wordScene);
        primaryStage.setTitle("Inappropriate Posts");
        primaryStage.setScene(rootScene);
        primaryStage.show();
        // Exiting the JVM on close also ends any open results or progress windows and the reader
        // thread.
        primaryStage.setOnCloseRequest(event -> {
        	System.exit(0);
        });
        
    }


    public static void main(String[] args) {
        launch(args);
    }
}
