/*
 * Holds the single diagnostics window: a task list on the left, the selected task's HTML details
 * on the right, and a refresh button above. After each runner notification it reloads the list
 * from the runner's active tasks on the Swing thread and redraws the selected task. showWindow
 * starts periodic checks and shows the frame, and each show selects the first task that has not
 * passed.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.components.TitledFrame;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import org.jetbrains.annotations.NotNull;

public class DiagnosticsState
{
    /**
     * Created when the class loads, which also builds the frame and registers the runner listener.
     */
    private static final DiagnosticsState INSTANCE = new DiagnosticsState();

    private final DiagnosticsRunner runner;
    private final DiagnosticListModel taskModel;
    private final JList<DiagnosticTask> taskList;
    private final JFrame frame;
    private boolean firstShow;
    private final JScrollPane detailsScroll;

    private DiagnosticsState()
    {
        // Order matters: the list needs the model, and the frame's content needs both the list and
        // the details scroll pane.
        firstShow = true;
        runner = Services.getInstance().getDiagnostics();
        taskModel = new DiagnosticListModel();
        taskList = createTaskList();
        detailsScroll = createDetailsScroll();
        frame = createFrame();
        // Notifications arrive on the check thread, so the Swing work is queued to the event
        // thread.
        runner.addListener((obs, obj) -> SwingUtilities.invokeLater(() -> {
            taskModel.setItems(runner.getAllTasks());
            showSelectedTask();
        }));
    }

    public static void showWindow(String[] args)
    {
        DiagnosticsState state = getInstance();
        state.runner.startPeriodic();
        SwingUtilities.invokeLater(() -> state.setVisible(true));
    }

    public static DiagnosticsState getInstance()
    {
        return INSTANCE;
    }

    private JFrame createFrame()
    {
        final Box window = createContent();
        final JFrame frame = new TitledFrame(Messages2.getMessage("diagnosticswindow.title"));
        frame.setContentPane(window);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        WindowUtils.installCloseKeys(frame);
        // Filling the model and selecting row 0 fires the selection listener, so details are in
        // place before the first show.
        taskModel.setItems(runner.getAllTasks());
        taskList.setSelectedIndex(0);

        return frame;
    }

    private Box createContent()
    {
        final JScrollPane taskListScroller = new JScrollPane(taskList);
        taskListScroller.setBorder(new InsetEdgeBorder());

        // List and details sit side by side with a 10-pixel gap.
        final Box contentPane = BoxBuilder.createHorizontal()
                .add(taskListScroller)
                .addRigidArea(10, 10)
                .add(detailsScroll)
                .getBox();

        final AbstractAction action = new AbstractAction(null, Images.loadIcon("refresh.png"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                runner.runChecksNow();
            }
        };
        final JButton button = createToolbarButton(action);

        // Glue before the button pushes it to the right edge.
        Box toolbar = BoxBuilder.createHorizontal()
                .addHorizontalGlue()
                .add(button)
                .getBox();

        return BoxBuilder.createVertical()
                .setBorder(BorderFactory.createEmptyBorder(2, 20, 20, 20))
                .add(toolbar)
                .add(contentPane)
                .getBox();
    }

    @NotNull
    private static JButton createToolbarButton(Action action)
    {
        final JButton button = new JButton(action);
        // These client properties are read by the macOS Aqua look and feel to style a small
        // segmented button.
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", "only");
        button.putClientProperty("JComponent.sizeVariant", "small");
        // Not focusable, so clicking refresh leaves keyboard focus on the list.
        button.setFocusable(false);

        return button;
    }

    @NotNull
    private JScrollPane createDetailsScroll()
    {
        // An empty panel fills the view until a task is selected. The grey matches the detail
        // pane's background.
        final JScrollPane scroll = new JScrollPane(new JPanel());
        scroll.setBackground(new Color(227, 227, 227));
        scroll.setBorder(BorderFactory.createCompoundBorder(new RoundedCornerBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        scroll.setPreferredSize(new Dimension(600, 600));

        return scroll;
    }

    private JList<DiagnosticTask> createTaskList()
    {
        final JList<DiagnosticTask> result = new JList(taskModel);
        result.addListSelectionListener(x -> showSelectedTask());
        result.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        result.setCellRenderer(new DiagnosticCellRenderer());
        return result;
    }

    private void showSelectedTask()
    {
        final int selectedIndex = taskList.getSelectedIndex();
        final int size = taskModel.getSize();
        // The model can be refilled with fewer tasks, so an index past the end is ignored.
        if (selectedIndex >= 0 && selectedIndex < size)
        {
            showDetails(taskModel.getItem(selectedIndex).getComponent());
        }
    }

    private void showDetails(JComponent detailComponent)
    {
        // Each call builds a fresh pane, so its HTML is compared with the one on show. Swapping in
        // an identical pane after every notification would move the view back to the top.
        String newDetails = null;
        if (detailComponent instanceof JEditorPane)
        {
            newDetails = ((JEditorPane) detailComponent).getText();
        }

        String oldDetails = null;
        final Component viewportView = detailsScroll.getViewport().getView();
        if (viewportView instanceof JEditorPane)
        {
            oldDetails = ((JEditorPane) viewportView).getText();
        }

        // A component that is not an editor pane has no text to compare and always replaces the
        // view.
        if (newDetails == null || !newDetails.equals(oldDetails))
        {
            detailsScroll.setViewportView(detailComponent);
        }
    }

    public boolean isVisible()
    {
        return frame.isVisible();
    }

    public void setVisible(boolean visible)
    {
        // The first show centers the frame. Later shows restore a minimized frame and bring it
        // back, and hiding just hides it. Resizing is turned off only in the later branch.
        if (firstShow && visible)
        {
            WindowUtils.showCentered(frame);
            firstShow = false;
        }
        else
        {
            if (visible)
            {
                frame.setState(Frame.NORMAL);
            }
            frame.setVisible(visible);
            frame.setResizable(false);
        }

        if (!visible)
        {
            return;
        }

        // Example: with three tasks where the second is UNSURE and the others passed, row 1 is
        // selected. If all passed, the current selection stays, or row 0 is picked when nothing is
        // selected.
        final List<DiagnosticTask> allTasks = runner.getAllTasks();

        for (int i = 0, allTasksSize = allTasks.size(); i < allTasksSize; i++)
        {
            DiagnosticTask task = allTasks.get(i);
            if (task.getStatus() != DiagnosticStatus.PASSED)
            {
                taskList.setSelectedIndex(i);
                return;
            }
        }
        if (taskList.getSelectedIndex() == -1)
        {
            taskList.setSelectedIndex(0);
        }
    }

    public boolean isMinimized()
    {
        return frame.getState() == Frame.ICONIFIED;
    }
}
