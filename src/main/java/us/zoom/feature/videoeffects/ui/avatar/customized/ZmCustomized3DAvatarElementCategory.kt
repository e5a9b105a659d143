/*
 * Serializable category holding a model code and a color code, where zero means unset.
 * categoryValue prefers the model code: (2, 5) gives 2, (0, 5) gives 5, and (0, 0) gives 0.
 */
package us.zoom.feature.videoeffects.ui.avatar.customized

import java.io.Serializable

data class ZmCustomized3DAvatarElementCategory(
    val modelCategory: Int = 0,
    val colorCategory: Int = 0
) : Serializable {

    val isModel: Boolean
        get() {
            return modelCategory != 0
        }

    val isColor: Boolean
        get() {
            return colorCategory != 0
        }

    val categoryValue: Int
        get() {
            if (isModel) {
                return modelCategory
            }
            if (isColor) {
                return colorCategory
            }
            return 0
        }
}
