/*
 * Names the six particle behaviours that ParticleLayer draws.
 */
package com.peldafen.barahbatti.ui.animation

enum class ParticleMode {
    AmbientDust,
    Burst,
    UpwardFloat,
    SilverFloat,
    LandingPuff,
    CrackShards,
}
