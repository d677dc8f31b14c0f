/*
 * Models one node of a group view tree: each node has a type, an id and a name, an optional
 * peripheral, child nodes, a parent and the board it belongs to. Changes to the name or to the
 * children call dataChanged on the board with DataField.GroupView, so the board must be set before
 * setGroupName, addGroupItem or removeGroupItem is called, or the direct board call fails. A child
 * takes its parent's board when it is added, so the parent needs its board first. Validation
 * errors are kept per category in a map, where the latest error of a category replaces the earlier
 * one.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation of group view data.
 *
 */
public class GroupViewImpl implements GroupView {

    private ViewType type;
    private String groupId;
    private String groupName;
    private PeripheralData periData;
    private ArrayList<GroupView> list = new ArrayList<>();
    private GroupView parent;
    private BoardData board;

    /**
     * At most one error per category key; clearErrors empties it.
     */
    private HashMap<String, ErrorType> errMap = new HashMap<String, ErrorType>();

    /**
     * Constructor.
     * 
     * @param type
     * @param groupId
     * @param groupName
     * @param periData
     */
    GroupViewImpl(ViewType type, String groupId, String groupName, PeripheralData periData) {
        this.type = type;
        this.groupId = groupId;
        this.groupName = groupName;
        this.periData = periData;

        // Validated with no board yet, so a null board is passed; setGroupName validates again
        // with the board.
        Validator.validateName(this, groupName, null);
    }

    public void setBoard(BoardData board) {
        this.board = board;
    }

    public BoardData getBoard() {
        return board;
    }

    @Override
    public String getGroupId() {
        return Tools.getString(groupId);
    }

    @Override
    public void setGroupName(String grpName) {
        this.groupName = grpName;
        // The id is kept equal to the new name, so renaming a group also changes its id.
        this.groupId = grpName;

        // The board is notified before the new name is validated.
        board.dataChanged(board, DataField.GroupView);
        Validator.validateName(this, groupName, board);
    }

    @Override
    public String getGroupName() {
        return Tools.getString(groupName);
    }

    @Override
    public PeripheralData getPeripheralData() {
        return periData;
    }

    @Override
    public ViewType getType() {
        return type;
    }

    @Override
    public void addGroupItem(GroupView grpItem) {
        // The child must be a GroupViewImpl, because the casts below set its parent and board
        // directly; the same item can be added twice, since no contains check is done here.
        list.add(grpItem);
        ((GroupViewImpl) grpItem).parent = this;
        ((GroupViewImpl) grpItem).setBoard(this.getBoard());
        board.dataChanged(board, DataField.GroupView);
    }

    @Override
    public void removeGroupItem(GroupView grpItem) {
        // The parent link of a removed child is left as it was, and the board is notified only
        // when something was actually removed.
        if (list.contains(grpItem)) {
            list.remove(grpItem);
            board.dataChanged(board, DataField.GroupView);
        }
    }

    @Override
    public GroupView[] getAllGroupTtems() {
        return list.toArray(new GroupView[0]);
    }

    @Override
    public GroupView getParent() {
        return parent;
    }

    public void reportError(String category, ErrorType errType) {
        errMap.put(category, errType);
    }

    @Override
    public HashMap<String, ErrorType> getErrors() {
        // Returns the live map, not a copy.
        return errMap;
    }

    public void clearErrors() {
        errMap.clear();
    }
}
