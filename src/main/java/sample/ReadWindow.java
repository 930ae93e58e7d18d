/*
 * Shows a small progress stage as soon as it is built; Controller binds its label to the reader
 * task's message, and the listener closes the window once the reader's completion message arrives,
 * while a failure message leaves it open.
 */
package sample;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class ReadWindow extends Stage {

    private Label status;
    private Pane root;

    public ReadWindow() {
        status = new Label("Hello");
        root = new Pane();
        root.getChildren().add(status);
        this.setScene(new Scene(root, 400, 100));
        this.setTitle("Progress Window");

        this.show();

        status.textProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue == "Reading done!")
                this.close();
        });
    }

    public Label getStatus() { return status; }
}
