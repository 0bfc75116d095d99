// Shared by every page: shows the saved city, swipes along the same chain as the screen's
// back and next buttons, and on the area-select pages lists the cities the widgets know.
var CITIES = ['sapporo', 'niigata', 'sendai', 'tokyo', 'nagoya', 'osaka', 'kochi', 'fukuoka', 'naha'];

window.onload = function () {
    var body = document.body, startX = 0;
    document.getElementById('city').textContent = Android.readCitystyle();
    var list = document.getElementById('cities');
    if (list) {
        CITIES.forEach(function (city) {
            var item = document.createElement('li');
            item.textContent = city;
            item.onclick = function () {
                Android.writeCitystyle(city);
                Android.fling('top', 'fade');
            };
            list.appendChild(item);
        });
    }
    body.addEventListener('touchstart', function (e) { startX = e.touches[0].clientX; });
    body.addEventListener('touchend', function (e) {
        var dx = e.changedTouches[0].clientX - startX;
        // data-back and data-next hold "target anime"; a swipe left goes next, right goes back.
        var way = dx < -50 ? body.getAttribute('data-next') : dx > 50 ? body.getAttribute('data-back') : null;
        if (way) {
            var w = way.split(' ');
            Android.fling(w[0], w[1]);
        }
    });
};
