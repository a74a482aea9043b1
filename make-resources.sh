#!/usr/bin/env bash
# Makes the placeholder art (one solid shape each, PNG) and the generated tones (WAV) that the code
# names, into src/main/res. Needs Debian's imagemagick and sox. Run from the repository's top folder.
set -e
C="${CONVERT:-/usr/bin/convert} -depth 8"
d=src/main/res/drawable; r=src/main/res/raw
mkdir -p $d $r
hues=(red orange gold limegreen green teal deepskyblue blue purple magenta hotpink sienna)
notes=(C D E F G A B C)
freqs=(262 294 330 349 392 440 494 523)
# img NAME COLOUR DRAW [WORD] [EXTRA...]: one shape of one colour on a transparent 96x96 square
img() {
  local n=$1 c=$2 s=$3 w=$4; shift 4 || shift $#
  $C -size 96x96 xc:none -fill "$c" -draw "$s" "$@" \
    ${w:+-fill white -stroke black -strokewidth 1 -pointsize 22 -gravity center -annotate +0+0 "$w"} "$d/$n.png"
}
box="roundrectangle 4,4 91,91 12,12"; disc="circle 48,48 48,6"
tone() { sox -n -r 8000 -b 8 -c 1 "$r/$1.wav" synth "$2" "$3" "$4" fade 0 "$2" 0.05; }

i=0; for p in babybubbles aeroplanetrip planesrocketsshapes racingnumbers abcanimalsmemory abclearnletters \
  toddleranimalsounds animalsoundsscratch carcitystickers toddlercarpuzzle carquiz carshapespuzzle \
  toddlercoloringcars toddlersketchdoodledraw drawingcoloring findtheway freegamesforkids horsesimulator \
  matchshapes matchthecar carprofessions memorygame toddlermusicgame olaolochase pirateship fruitconnect \
  surpriseeggs surpriseeggsgames gamesforboys gamesforgirls toddlercars trafficlights watertheplant \
  professionspuzzle moletunnel piratesandmermaidsstickers animalsquiz; do
  img icon_$p ${hues[i % 12]} "$box"; i=$((i + 1)); done
img home_logo gold "$disc" ""
img home_background lightskyblue "rectangle 0,0 95,95" ""
img home_gamename white "$box" ""
img home_morefreegames khaki "$box" "More"
i=0; for w in Memory Piano Bubbles Mosaic Sounds Drawing; do
  img home_gamebutton_$i ${hues[i * 2 + 1]} "$box" "$w" -fill white -colorize 30%; i=$((i + 1)); done
for i in $(seq 0 34); do img playlist_$i ${hues[i % 12]} "rectangle 0,12 95,83" "$((i + 1))"; done
for i in $(seq 0 7); do
  c=${hues[(i * 3 / 2) % 12]}
  img colorpiano_$i $c "$box" ${notes[i]}
  img colorpiano_pressed_$i $c "$box" ${notes[i]} -fill black -colorize 50%
  img colorpiano_topress_$i $c "$box" ${notes[i]} -fill white -colorize 60%
  img mosaic_$i $c "$disc" ${notes[i]}
  img mosaic_pressed_$i $c "$disc" ${notes[i]} -fill black -colorize 50%
  img soundboard_$i ${hues[11 - i]} "$box" "$((i + 1))"
  tone colorpiano_sound_$i 0.4 sine ${freqs[i]}
  tone mosaic_sound_$i 0.4 triangle ${freqs[i]}
  tone soundboard_$i 0.6 sawtooth $((freqs[i] / 2))
  tone music_$i 3 sine $((freqs[i] / 2))-${freqs[i]}
done
pencils=(3F3F3F 02027A 0B41DB 1C7D41 EDEC1C FF6C0A F90101 F400B6 EF97A4 902727)
for i in $(seq 0 9); do
  img drawing_pencil_${i}_on "#${pencils[i]}" "rectangle 8,8 87,87" ""
  img drawing_pencil_${i}_off "#${pencils[i]}" "rectangle 8,8 87,87" "" -fill white -colorize 65%
done
shapes=("circle 128,128 128,20" "rectangle 30,30 225,225" "polygon 128,20 236,236 20,236"
  "polygon 128,10 246,128 128,246 10,128" "ellipse 128,128 118,70 0,360" "polygon 128,15 240,100 195,240 61,240 16,100")
for i in $(seq 0 5); do
  img drawing_outline_${i}_on dimgray "$box" "$((i + 1))"
  img drawing_outline_${i}_off gainsboro "$box" "$((i + 1))"
  $C -size 256x256 xc:none -fill none -stroke black -strokewidth 6 -draw "${shapes[i]}" $d/drawing_outline_$i.png
  img memory_picture_$i ${hues[i * 2]} "$disc" ""
  tone memory_sound_$i 0.4 sine ${freqs[i + 2]}
done
img drawing_eraser pink "$box" "Clear"
$C -size 1x1 xc:none $d/drawing_transparent.png
cp $d/drawing_transparent.png $d/musicbubbles_trans.png
img memory_reverse slategray "$box" "?"
img memory_background_graphic lightyellow "rectangle 0,0 95,95" ""
img musicbubbles_background lightcyan "rectangle 0,0 95,95" ""
small=("circle 48,48 48,24" "rectangle 26,26 70,70" "polygon 48,22 74,72 22,72" "polygon 48,20 76,48 48,76 20,48" "ellipse 48,48 26,14 0,360")
for i in $(seq 0 6); do
  $C -size 96x96 xc:none -fill none -stroke ${hues[i * 2 % 12]} -strokewidth 5 -draw "circle 48,48 48,4" $d/musicbubbles_bubble_$i.png
  for j in $(seq 0 4); do img musicbubbles_object_${i}_$j ${hues[i * 2 % 12]} "${small[j]}" ""; done
  tone musicbubbles_sound_$i 0.3 square $((freqs[i] * 2))
done
tone memory_false 0.4 square 150
tone memory_correct 0.4 sine 880
tone memory_finalize 1.5 sine 440-880
tone home_start 0.3 sine 660
tone home_lanlazo 0.5 triangle 523
