/*
 * Pairs each garden drawable resource with a readable description, so a caller that picks one
 * constant gets both the image id and its accessibility text.
 */
package com.peldafen.barahbatti.ui.components.visual

import androidx.annotation.DrawableRes
import com.peldafen.barahbatti.R

enum class GardenAsset(
    @DrawableRes val resId: Int,
    val description: String
) {
    VillageBackground(R.drawable.village_background, "Village garden sky and trees"),
    TitlePlaque(R.drawable.title_plaque, "Wooden brass title plaque"),
    BrassStone(R.drawable.brass_stone, "Brass player stone"),
    ObsidianStone(R.drawable.obsidian_stone, "Obsidian player stone"),
    HostWaiting(R.drawable.host_waiting, "Host waiting scene"),
    NearbyScan(R.drawable.nearby_scan, "Nearby discovery scan"),
    VictoryCelebration(R.drawable.victory_celebration, "Victory celebration scene"),
    BananaLeaf(R.drawable.ic_banana_leaf, "Banana leaf ornament"),
    Marigold(R.drawable.ic_marigold, "Marigold flower ornament"),
    /**
     * This is a drawable icon, separate from the GardenAnimation constant of the same name.
     */
    WifiPulse(R.drawable.ic_wifi_pulse, "WiFi pulse icon"),
    NodeRing(R.drawable.ic_node_ring, "Carved wooden node ring"),
    BoardSurface(R.drawable.board_surface, "Carved wooden board playing surface"),
    HeritageBanner(R.drawable.heritage_banner, "Heritage village banner plaque"),
    WifiLantern(R.drawable.wifi_lantern, "Garden lantern WiFi lobby motif"),
    RulesParchment(R.drawable.rules_parchment, "Parchment rules card background")
}
