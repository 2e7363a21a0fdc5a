package tech.syledex.etravel.ui.bike.citypicker

/** Told the position of a tapped city row. */
interface OnItemClickLisenner {
    fun itemClick(posion: Int)
}
