/*
 * Shows avatar items in a RecyclerView, reading them from avatarUseCase.dataSource().items() for
 * both the count and each bind. The adapter keeps no copy of the items. Per-item visual state
 * comes from use-case queries: the selection cover, mask dimming, delete button and VIP divider.
 * Clicks, long clicks and delete taps are passed to the optional listener, which is set after
 * construction. A click also announces the item's label when accessibility is on.
 */
package us.zoom.feature.videoeffects.ui.avatar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import us.zoom.proguard.AccessibilityHelper
import us.zoom.proguard.AvatarItem
import us.zoom.proguard.AvatarItemBinding
import us.zoom.proguard.AvatarUseCase
import us.zoom.videomeetings.R

class AvatarRecyclerAdapter(val avatarUseCase: AvatarUseCase) :
    RecyclerView.Adapter<AvatarRecyclerAdapter.AvatarViewHolder>() {
    companion object {
        @JvmStatic
        private val TAG = "Zm3DAvatarRecyclerAdapter"
    }

    interface Listener {
        fun onItemClick(item: AvatarItem)
        fun onItemLongClick(item: AvatarItem)
        fun onDeleteClick(item: AvatarItem)
    }

    var listener: Listener? = null

    /**
     * Announces only when accessibility is enabled, wrapping the label in a "selected" phrase.
     * With accessibility off, nothing is spoken.
     */
    private fun announceSelection(v: View, content: String) {
        val context = v.context ?: return
        var accString = content
        if (AccessibilityHelper.isAccessibilityEnabled(context)) {
            accString = context.getString(
                R.string.zm_accessibility_region_country_code_selected_46328,
                content
            )
            AccessibilityHelper.announce(v, accString)
        }
    }

    inner class AvatarViewHolder(val binding: AvatarItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Every branch sets the visibility of both the title and the icon explicitly. Recycled
         * holders therefore never keep views shown for a previous item.
         */
        fun bind(item: AvatarItem, position: Int) {
            val context = binding.root.context ?: return
            var label = ""
            // There are three cases. The none and add items show a fixed icon and title over the
            // default background, while regular items hide both and load their thumbnail path. The
            // if-expression yields the Glide request, which is then loaded once into the
            // thumbnail.
            val baseRequest = if (item.isNoneItem()) {
                label = context.getString(R.string.zm_lbl_virtual_background_none_item_262452)
                binding.textTitle.visibility = View.VISIBLE
                binding.textTitle.setText(R.string.zm_lbl_virtual_background_none_item_262452)
                binding.imgIcon.visibility = View.VISIBLE
                binding.imgIcon.setImageResource(R.drawable.icon_ve_none)
                Glide.with(context).load(R.drawable.zm_ve_item_default_bg)
            } else if (item.isAddItem()) {
                label = context.getString(R.string.zm_lbl_virtual_background_add_item_327545)
                binding.textTitle.visibility = View.VISIBLE
                binding.textTitle.setText(R.string.zm_lbl_virtual_background_add_item_327545)
                binding.imgIcon.visibility = View.VISIBLE
                binding.imgIcon.setImageResource(R.drawable.icon_ve_add)
                Glide.with(context).load(R.drawable.zm_ve_item_default_bg)
            } else {
                label = item.displayName()
                binding.textTitle.visibility = View.GONE
                binding.imgIcon.visibility = View.GONE
                Glide.with(context).load(item.thumbnailPath())
            }

            baseRequest.into(binding.imgThumbnail)
            // A shown cover pairs with a half-transparent thumbnail; otherwise the thumbnail is
            // reset to full opacity.
            if (avatarUseCase.shouldShowCover(item)) {
                binding.selectedCover.visibility = View.VISIBLE
                binding.imgThumbnail.setAlpha(0.5f)
            } else {
                binding.selectedCover.visibility = View.GONE
                binding.imgThumbnail.setAlpha(1.0f)
            }

            // The mask drops to 0.2 alpha when dimmed and must be restored to 1.0 otherwise,
            // because holders are reused.
            if (avatarUseCase.shouldDimMask(item)) {
                binding.imgMask.setAlpha(0.2f)
            } else {
                binding.imgMask.setAlpha(1.0f)
            }

            // An empty label, such as a regular item with an empty display name, falls back to the
            // avatars tab title plus the position. For example, position 3 yields that title
            // followed by " 3". The label must be set here, before the content descriptions below
            // read it back.
            item.setAccessibilityLabel(
                if (label.isEmpty()) {
                    context.getString(R.string.zm_video_effects_tab_item_avatars_210764) + " " + position
                } else {
                    label
                }
            )
            binding.imgThumbnail.setSelected(item.isSelected())
            binding.root.setSelected(item.isSelected())

            binding.imgThumbnail.setContentDescription(item.accessibilityLabel())
            // The delete description combines the delete word with the item label, so each button
            // is announced distinctly.
            binding.deleteButton.setContentDescription(
                context.getString(R.string.zm_sip_accessbility_delete_button_61381) + " " + item.accessibilityLabel()
            )
            binding.deleteButton.setVisibility(
                if (avatarUseCase.canDelete(item)) View.VISIBLE else View.GONE
            )
            binding.vipDividerLine.setVisibility(
                if (avatarUseCase.shouldShowVipDivider(item)) View.VISIBLE else View.GONE
            )
            binding.selectedIndicator.setVisibility(
                if (item.isSelected()) View.VISIBLE else View.GONE
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        val binding = AvatarItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AvatarViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        // A position outside the current list returns without binding or attaching listeners.
        val item = avatarUseCase.dataSource().items().getOrNull(position) ?: return
        holder.bind(item, position)
        // Listeners are reattached on every bind so that they capture this item rather than the
        // one the recycled holder showed before.
        holder.binding.root.setOnClickListener { v ->
            listener?.onItemClick(item)
            announceSelection(v, item.accessibilityLabel())
        }
        holder.binding.root.setOnLongClickListener { v ->
            listener?.onItemLongClick(item)
            // Returning true consumes the long press, so a normal click is not delivered as well.
            true
        }

        holder.binding.deleteButton.setOnClickListener { v ->
            listener?.onDeleteClick(item)
        }
    }

    /**
     * The count uses the same list as onBindViewHolder, so both stay in step with the use case's
     * data.
     */
    override fun getItemCount(): Int {
        return avatarUseCase.dataSource().items().size
    }
}
