/*
 * Defines three avatar actions, each pairing a caller-supplied handler for an AvatarItem with a
 * fixed text color and title string. Delete is tinted red, while Edit and Duplicate are white.
 */
package us.zoom.feature.videoeffects.ui.avatar

import androidx.annotation.StringRes
import us.zoom.proguard.AvatarItem
import us.zoom.videomeetings.R

sealed class AvatarAction() {
    /**
     * The handler is passed in by whoever builds the action, so the same action type can do
     * different work in different screens.
     */
    abstract val onClick: (AvatarItem) -> Unit

    abstract val colorRes: Int

    abstract val titleRes: Int

    class EditAction(override val onClick: (AvatarItem) -> Unit) : AvatarAction() {
        override val colorRes: Int = R.color.zm_v1_white
        @StringRes
        override val titleRes: Int = R.string.zm_btn_edit
    }
    class DuplicateAction(override val onClick: (AvatarItem) -> Unit) : AvatarAction() {
        override val colorRes: Int = R.color.zm_v1_white
        @StringRes
        override val titleRes: Int = R.string.zm_btn_duplicate_371962
    }
    class DeleteAction(override val onClick: (AvatarItem) -> Unit) : AvatarAction() {
        override val colorRes: Int = R.color.zm_v1_red_200
        @StringRes
        override val titleRes: Int = R.string.zm_btn_delete
    }
}
