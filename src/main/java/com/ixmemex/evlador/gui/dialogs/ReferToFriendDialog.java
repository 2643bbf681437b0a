/*
 * Modal dialog over ReferToFriendService. Whether the licence has an e-mail is decided once at
 * construction and enables or disables sending. Both service calls run in SwingWorkers: reload
 * fills the table model from listReferrals, and invite sends an invitation and then reloads, so
 * the table shows the latest invitation time. Results and errors are handled in done, on the event
 * dispatch thread.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.refertofriend.ReferToFriend;
import com.ixmemex.evlador.refertofriend.ReferToFriendService;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.JXTable;

/**
 * Help > Refer to a Friend: lists the friends the licence holder has invited, sends an invitation
 * to a new friend's e-mail and sends one again to the selected friend. The referrer is the e-mail
 * the licence was bought with; without one nothing can be sent.
 */
public class ReferToFriendDialog extends JDialog {

    /**
     * Read once when the dialog is created; a blank value disables every way of sending for the
     * life of the dialog.
     */
    private final String referrerEmail = LicenseManager.getEmail();
    private final JTextField friendField = new JTextField(30);
    private final ReferralsModel referrals = new ReferralsModel();
    /**
     * The table can sort its rows, so view indexes must be converted before they are used on the
     * model.
     */
    private final JXTable table = new JXTable(referrals);
    private final Action sendAction = new AbstractAction(Translations.get("refertofriend.send")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Uses the typed address with surrounding spaces trimmed; an empty field is ignored in
            // invite.
            invite(friendField.getText().trim(), false);
        }
    };
    private final Action resendAction = new AbstractAction(Translations.get("refertofriend.resend")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            int row = table.getSelectedRow();
            if (row >= 0) {
                // convertRowIndexToModel maps the selected view row to its model row, so after
                // sorting the right friend is invited again.
                invite(referrals.get(table.convertRowIndexToModel(row)).getRefereeEmail(), true);
            }
        }
    };

    public ReferToFriendDialog(JFrame owner) {
        super(owner, Translations.get("refer.to.friend.action"), true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Decided once; the field, the send action and the resend listener all use this same
        // value.
        boolean registered = StringUtils.isNotBlank(referrerEmail);
        friendField.setEnabled(registered);
        sendAction.setEnabled(registered);
        // Resend starts off and turns on only while a row is selected and a referrer e-mail
        // exists.
        resendAction.setEnabled(false);
        table.getSelectionModel().addListSelectionListener(e -> resendAction.setEnabled(registered && table.getSelectedRow() >= 0));

        JButton closeButton = new JButton(new AbstractAction(Translations.get("button.close")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref:grow, 4dlu, pref"));
        builder.setDefaultDialogBorder();
        builder.append(Translations.get("refertofriend.friendemail"), friendField);
        builder.append(new JButton(sendAction));
        builder.nextLine();
        // The table row is at least 120 dialog units high and takes any extra height when the
        // dialog grows.
        builder.appendRow("fill:120dlu:grow");
        // Spans all five columns, so the table runs the full width below the e-mail row.
        builder.append(new JScrollPane(table), 5);
        builder.nextLine();
        builder.append(ButtonBarFactory.buildRightAlignedBar(new JButton(resendAction), closeButton), 5);
        setContentPane(builder.getPanel());
        getRootPane().setDefaultButton(closeButton);

        // Without a referrer e-mail the service is not called and the table stays empty.
        if (registered) {
            reload();
        }
    }

    /** The invited friends, read from the referral service off the event dispatch thread. */
    private void reload() {
        new SwingWorker<List<ReferToFriend>, Void>() {
            @Override
            protected List<ReferToFriend> doInBackground() {
                // Runs on a worker thread, which is why the table model is only touched later in
                // done.
                return ReferToFriendService.getInstance().listReferrals(referrerEmail);
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows any failure of listReferrals; it is logged and the rows
                    // already shown stay in place.
                    referrals.setRows(get());
                } catch (Exception e) {
                    Log.warning("Could not read the referrals: " + e);
                }
            }
        }.execute();
    }

    /**
     * Shared by Send and Resend; the resend flag is only passed on to the service.
     */
    private void invite(final String friendEmail, final boolean resend) {
        // An empty address returns at once, with no call and no change to the buttons.
        if (friendEmail.isEmpty()) {
            return;
        }
        // Send stays disabled while the call runs, so a second press cannot start another
        // invitation for the same text.
        sendAction.setEnabled(false);
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                ReferToFriendService.getInstance().sendInvitation(referrerEmail, friendEmail,
                        Locale.getDefault().getLanguage(), resend);
                return null;
            }

            @Override
            protected void done() {
                // Turned back on first, whether the call succeeded or failed.
                sendAction.setEnabled(true);
                try {
                    get();
                    // The field is cleared and the list re-read only on success, so a failed
                    // address stays in the field to be corrected.
                    friendField.setText("");
                    reload();
                } catch (Exception e) {
                    Log.warning("Could not send the invitation: " + e);
                    // get() wraps a failure of the call in an ExecutionException; its cause
                    // carries the service's own message, which is shown to the user.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    MessageDialogs.showError(ReferToFriendDialog.this, Translations.get("refertofriend.failed"),
                            String.valueOf(cause.getMessage()), Translations.get("button.ok"));
                }
            }
        }.execute();
    }

    /**
     * One row per invited friend: the e-mail, the last invitation time and the purchase time.
     */
    private static class ReferralsModel extends AbstractTableModel {

        private final String[] columns = {
                Translations.get("refertofriend.friendemail"),
                Translations.get("refertofriend.invited"),
                Translations.get("refertofriend.purchased")
        };
        private List<ReferToFriend> rows = new ArrayList<ReferToFriend>();

        void setRows(List<ReferToFriend> rows) {
            // Copies the list, so later changes to the caller's list do not reach the table; a
            // null list throws here and reload logs it.
            this.rows = new ArrayList<ReferToFriend>(rows);
            fireTableDataChanged();
        }

        ReferToFriend get(int row) {
            return rows.get(row);
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Columns 1 and 2 report Date so the table renders and sorts them as dates.
            return column == 0 ? String.class : Date.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            ReferToFriend referral = rows.get(row);
            switch (column) {
                case 0:
                    return referral.getRefereeEmail();
                case 1:
                    return toDate(referral.getLastInvitationTimestamp());
                default:
                    return toDate(referral.getPurchasedTimestamp());
            }
        }

        /** The server sends Unix times in seconds; a missing time stays empty. */
        private static Date toDate(Long seconds) {
            // Multiplying the unboxed long by 1000 gives milliseconds without int overflow; for
            // example 1,500 seconds becomes 1,500,000 ms.
            return seconds == null ? null : new Date(seconds * 1000);
        }
    }
}
